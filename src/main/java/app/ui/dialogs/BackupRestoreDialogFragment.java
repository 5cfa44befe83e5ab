/*
 * Asks the user to confirm restoring a backup and names the backup's time in the prompt. onCreate
 * reads the URI and timestamp from required arguments, so the fragment must be created with
 * "backup_uri" and "timestamp" set before it is shown. onCreateDialog formats the timestamp into
 * the prompt, sends OK to DialogDismissListener with action 1, and lets Cancel just close the
 * dialog.
 */
package app.ui.dialogs;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import androidx.appcompat.app.AlertDialog;

import ru.jalvatra.tapk.R;

public class BackupRestoreDialogFragment extends DialogFragment {
    /**
     * The pattern uses a two-digit year and a 24-hour clock with seconds, formatted in the device
     * locale.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy, HH:mm:ss", Locale.getDefault());
    public Uri backupUri;
    public long timestamp;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        backupUri = args.getParcelable("backup_uri");
        // getLong returns 0 when the key is absent, so a missing timestamp formats as the start of
        // the epoch.
        timestamp = args.getLong("timestamp");
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        Date date = new Date(timestamp);
        String prompt = getString(R.string.backup_restore_backup_prompt, dateFormat.format(date));
        builder.setMessage(prompt);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogDismissListener(this, 1));
        return builder.create();
    }
}
