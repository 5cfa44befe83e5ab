/*
 * Turns a click on one of the local backup screen's two directory buttons into a fragment action.
 * Mode 0 records pending action 3 and sets up the TAPK folder, and any other mode records 2 and
 * opens the directory picker.
 */
package app.backup.local;

import android.view.View;

public final class DirButtonClickListener implements View.OnClickListener {

    public final int mode;
    public final LocalBackupStorageFragment fragment;

    public DirButtonClickListener(LocalBackupStorageFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                LocalBackupStorageFragment frag = fragment;
                // The pending action is stored before the permission check because that check may
                // only start a request, and the result handler reads this field later.
                frag.pendingAction = 3;
                // Only set up TAPK directory if permission is granted
                if (frag.ensureStoragePermission()) {
                    frag.setupTapkDir();
                }
                return;
            default:
                LocalBackupStorageFragment fragment = this.fragment;
                fragment.pendingAction = 2;
                if (fragment.ensureStoragePermission()) {
                    fragment.pickBackupDir();
                }
                return;
        }
    }
}
