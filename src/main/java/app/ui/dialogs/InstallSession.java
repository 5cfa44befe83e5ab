package app.ui.dialogs;

import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

/**
 * Permission-grant dialog: its positive button (ActionClickListener 7) asks for
 * POST_NOTIFICATIONS on API 33+ and then proceeds; GrantResultHandler gets the answer.
 */
public class InstallSession extends DialogFragment {
    public ActivityResultLauncher<String> permissionLauncher;
    public backup.BackupViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new androidx.lifecycle.ViewModelProvider(this).get(backup.BackupViewModel.class);
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new GrantResultHandler(this));
    }

    /** Goes on whatever the notification answer was; the dialog closes once granted. */
    public void proceed() {
        dismiss();
    }
}
