/*
 * Receives activity results for LocalBackupStorageFragment. Mode 0 ignores the result's contents
 * and resumes the fragment's pending action once the all-files-access screen returns. Other modes
 * read a URI from the result intent, pass it to d_2.persistUriPermission, and store it as the
 * backup directory only when that call succeeds.
 */
package app.backup.local;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.bumptech.glide.d_2;

import ru.jalvatra.tapk.R;

public final class StorageAccessResultCallback implements ActivityResultCallback {

    public final int mode;
    public final LocalBackupStorageFragment fragment;

    public StorageAccessResultCallback(LocalBackupStorageFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Object obj) {
        int mode = this.mode;
        ActivityResult result = (ActivityResult) obj;
        switch (mode) {
            case 0:
                LocalBackupStorageFragment.runPendingAction(fragment);
                return;
            default:
                Intent intent = result.getData();
                Uri uri = intent != null ? intent.getData() : null;
                // -1 is Activity.RESULT_OK. A cancelled result, or one without a data URI, leaves
                // the selection unchanged.
                if (result.getResultCode() == -1 && uri != null) {
                    LocalBackupStorageFragment frag = fragment;
                    boolean success = d_2.persistUriPermission(frag.requireContext(), intent, uri);
                    // On failure a long toast is shown and the previous directory selection stays
                    // in place.
                    if (!success) {
                        Toast.makeText(frag.requireContext(), R.string.backup_saf_permission_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    frag.viewModel.dirSelection.setBackupDirUri(uri);
                }
                return;
        }
    }
}
