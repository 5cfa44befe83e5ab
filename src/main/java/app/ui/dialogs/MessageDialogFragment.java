/*
 * Shows a plain message with a title and an OK button, built from arguments that newInstance
 * stores so the fragment can be recreated. On dismiss it looks for a host, which is the parent
 * fragment or else the activity. If that host is a MessageDialogHost and this dialog was shown
 * with the tag "q_saf_warning", it sets the host's safState to 1 and resumes the host once storage
 * permission is in place.
 */
package app.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import permissions.StoragePermissions;

import java.util.Objects;

import ru.jalvatra.tapk.R;

public class MessageDialogFragment extends DialogFragment {
    public CharSequence message;
    public CharSequence title;

    public static MessageDialogFragment newInstance(CharSequence title, CharSequence message) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // The defaults apply only when a key is missing, and then the literal words "title" and
        // "message" appear; with null arguments both fields stay null and the dialog shows
        // neither.
        this.title = args.getCharSequence("title", "title");
        this.message = args.getCharSequence("message", "message");
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        // getContext is null while the fragment is not attached, and this check fails at that
        // point instead of handing null to the builder.
        Objects.requireNonNull(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(this.title);
        builder.setMessage(this.message);
        builder.setPositiveButton(R.string.ok, null);
        return builder.create();
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // A dialog shown from an activity has no parent fragment, so requireActivity supplies the
        // host in that case.
        Object parentFragment = getParentFragment();
        if (parentFragment == null) {
            parentFragment = requireActivity();
        }
        if ((parentFragment instanceof MessageDialogHost) && getTag() != null) {
            String tag = getTag();
            UpdateDialog updateDialog = (UpdateDialog) ((MessageDialogHost) parentFragment);

            if (tag.equals("q_saf_warning")) {
                // safState is set to 1 before the check, so it holds whether or not permission is
                // already granted; proceed(false) runs only when ensureStoragePermission returns
                // true.
                updateDialog.safState = 1;
                if (StoragePermissions.ensureStoragePermission(updateDialog)) {
                    updateDialog.proceed(false);
                }
            }
        }
    }
}
