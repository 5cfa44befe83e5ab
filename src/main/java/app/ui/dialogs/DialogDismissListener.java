package app.ui.dialogs;

import android.content.DialogInterface;

/**
 * A dialog button whose job kind picks. Kind 1 is the OK of BackupRestoreDialogFragment: the
 * backup file goes to the install sheet.
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public DialogDismissListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            BackupRestoreDialogFragment fragment = (BackupRestoreDialogFragment) target;
            UpdateDialog.newInstance(fragment.backupUri, null).show(fragment.getParentFragmentManager(), null);
        }
    }
}
