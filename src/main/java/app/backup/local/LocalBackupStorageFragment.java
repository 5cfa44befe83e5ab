/*
 * Lets the user choose the local backup directory and stores the choice as a file URI in
 * BackupStorageViewModel.dirSelection. The directory is either a TAPK folder at the external
 * storage root or any folder picked in a dialog. Button clicks record pendingAction and then call
 * ensureStoragePermission. When access is already held, the action runs at once. Otherwise it
 * resumes from onRequestPermissionsResult before Android 11, or from runPendingAction on Android
 * 11 and later, and both map pendingAction through StorageModeResolver.ordinalOf. onCreate has to
 * run before onViewCreated, because the view code writes to the view model that onCreate creates.
 */
package app.backup.local;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.f;
import com.google.android.material.snackbar.Snackbar;

import app.ui.dialogs.DirectoryPickerDialog;
import app.ui.dialogs.FolderPickerListener;

import app.settings.BaseLayoutFragment;

import app.filepicker.model.FilePickerConfig;

import backupmodel.BackupStorageViewModel;

import java.io.File;
import java.util.ArrayList;

import ru.jalvatra.tapk.R;

import util.StorageModeResolver;

public class LocalBackupStorageFragment extends BaseLayoutFragment implements FolderPickerListener {

    /**
     * Marks runtime permission results as this fragment's own; onRequestPermissionsResult returns
     * early for any other code.
     */
    private static final int REQ_PERMISSIONS = 1337;
    public BackupStorageViewModel viewModel;

    /**
     * Starts the all-files-access settings screen, and its result reaches a mode 0
     * StorageAccessResultCallback, which calls runPendingAction.
     */
    public ActivityResultLauncher permissionLauncher;
    /**
     * Clicks set this to 3 or 2. It goes back to POST_PERM_NONE after a granted result has been
     * handled, and it stays unchanged when access is refused.
     */
    public int pendingAction = POST_PERM_NONE;
    private static final int POST_PERM_NONE = 1;   // no action pending

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_local_backup_storage_setup;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView selectDirView = (TextView) findView(R.id.button_lbs_select_dir);
        Button setupTapkDirView = (Button) findView(R.id.button_lbs_setup_tapk_dir);
        Button sendExportButton = (Button) findView(R.id.button_lbs_tv_send_export);
        TextView folderOptionsHint = (TextView) findView(R.id.tv_lbs_folder_options_hint);
        findView(R.id.container_lbs_play_folder_hint);
        TextView copyFolderNameView = (TextView) findView(R.id.button_lbs_copy_folder_name);

        // --- Try to initialize selection if TAPK exists and we already have permission
        File tapkDir = new File(Environment.getExternalStorageDirectory(), "TAPK");
        // The TAPK folder is selected immediately only if it already exists as a directory and the
        // write permission is granted; otherwise only the setup button's label is changed.
        if (tapkDir.exists() && tapkDir.isDirectory() &&
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            viewModel.dirSelection.setBackupDirUri(Uri.fromFile(tapkDir));
        } else {
            // If TAPK dir doesn't exist or no permission, set button label accordingly
            TextView setup = (Button) findView(R.id.button_lbs_setup_tapk_dir);
            // An existing TAPK folder gets the choose-dir string, and a missing one gets the
            // setup-dir string.
            if (tapkDir.exists() && tapkDir.isDirectory()) {
                setup.setText(getString(R.string.backup_lbs_choose_dir));
            } else {
                setup.setText(getString(R.string.backup_lbs_setup_dir));
            }
        }

        // Show the folder options hint
        folderOptionsHint.setVisibility(View.VISIBLE);
        selectDirView.setText(R.string.backup_lbs_choose_other_dir);

        // Click handlers route through ensureStoragePermission()
        setupTapkDirView.setOnClickListener(new DirButtonClickListener(this, 0));
        selectDirView.setOnClickListener(new DirButtonClickListener(this, 1));

        // Explicit key-focus links between the two buttons and the backup menu are set only when
        // f.isTvDevice returns true.
        if (f.isTvDevice(requireContext())) {
            setupTapkDirView.setNextFocusRightId(R.id.button_lbs_select_dir);
            selectDirView.setNextFocusLeftId(R.id.button_lbs_setup_tapk_dir);
            setupTapkDirView.setNextFocusDownId(R.id.menu_backup);
            selectDirView.setNextFocusDownId(R.id.menu_backup);
        }

        // Gives the select-directory button initial focus, which matters for key navigation.
        selectDirView.requestFocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so the same instance is returned to the view
        // code and to both result callbacks.
        viewModel = new ViewModelProvider(this).get(BackupStorageViewModel.class);

        /* Create the permission result launcher */
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new StorageAccessResultCallback(this, 0));

        // Result callbacks have to be registered before the fragment is started, which is why this
        // happens in onCreate. This mode 1 callback persists access to a returned URI and stores
        // it as the backup directory.
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new StorageAccessResultCallback(this, 1));
    }

    /**
     * Returns true when storage access is already held, so the caller can act at once. Returns
     * false after starting a request, and the caller's pendingAction then runs when the result
     * arrives.
     */
    public final boolean ensureStoragePermission() {
        // --- Android 11+ (R+): use All Files Access flow ---
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 and later, the all-files-access grant is checked instead of the
            // runtime write permission.
            if (!Environment.isExternalStorageManager()) {
                Intent i = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                i.setData(android.net.Uri.parse("package:" + requireContext().getPackageName()));

                // If no activity handles the all-files-access screen, the app details page is
                // opened with startActivity. That call delivers no result, so this path never
                // reaches runPendingAction.
                if (i.resolveActivity(requireContext().getPackageManager()) != null) {
                    permissionLauncher.launch(i);
                } else {
                    Intent app = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    app.setData(android.net.Uri.parse("package:" + requireContext().getPackageName()));
                    startActivity(app);
                }

                return false;
            }
            // Already granted
            return true;
        }

        // --- Pre-R: Use runtime WRITE_EXTERNAL_STORAGE ---
        int write = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The request answers through onRequestPermissionsResult with REQ_PERMISSIONS.
        if (write != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, REQ_PERMISSIONS);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_PERMISSIONS)
            return;

        // Only the first grant result is read, since one permission is requested. An empty array,
        // as for a cancelled request, counts as refusal and shows the snackbar.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Result 1 opens the picker, result 2 sets up TAPK, and any other value runs nothing
            // but still clears pendingAction.
            int action = StorageModeResolver.ordinalOf(pendingAction);
            if (action == 1) {
                pickBackupDir();
            } else if (action == 2) {
                setupTapkDir();
            }
            pendingAction = POST_PERM_NONE;
        } else {
            showPermissionSnackbar();
        }
    }

    // Runs the pending action once all files access has been granted
    public static void runPendingAction(LocalBackupStorageFragment frag) {
        // Below Android 11 this does nothing, because there the grant arrives through
        // onRequestPermissionsResult instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                int action = StorageModeResolver.ordinalOf(frag.pendingAction);
                if (action == 1) {
                    frag.pickBackupDir();
                } else if (action == 2) {
                    frag.setupTapkDir();
                }
                frag.pendingAction = POST_PERM_NONE;
                return;
            }
            frag.showPermissionSnackbar();
        }
    }

    public final void showPermissionSnackbar() {
        View root = requireView();
        Resources r = requireContext().getResources();
        // Duration 0 is Snackbar.LENGTH_LONG.
        Snackbar sb = Snackbar.make(
                root,
                r.getString(R.string.permissions_required_storage),
                0
        );
        // Lifts the snackbar 180 pixels above its usual bottom position.
        sb.getView().setTranslationY(-180f);
        sb.show();
    }

    public final void setupTapkDir() {
        File base = Environment.getExternalStorageDirectory();
        File tapkDir = new File(base, "TAPK");

        Log.d("TEST", String.valueOf(Uri.fromFile(tapkDir)));
        // A missing folder is created first. If mkdirs fails, nothing is selected and no message
        // is shown.
        if (!tapkDir.exists()) {
            if (tapkDir.mkdirs()) {
                viewModel.dirSelection.setBackupDirUri(Uri.fromFile(tapkDir));
            }
        }  else{
            viewModel.dirSelection.setBackupDirUri(Uri.fromFile(tapkDir));
        }
    }

    public final void pickBackupDir() {
        FilePickerConfig cfg = new FilePickerConfig();
        cfg.selectMode = 0;
        cfg.filterMode = 1;
        // One directory can be chosen, and browsing starts at the external storage root.
        cfg.maxCount = 1;
        cfg.startDir = Environment.getExternalStorageDirectory();

        // The "backup_dir" tag is the value onFilesSelected requires before it accepts a result.
        DirectoryPickerDialog.newInstance("backup_dir", getString(R.string.settings_main_pick_dir), cfg)
                .show(getChildFragmentManager(), null);
    }

    /**
     * Ignores other dialog tags and empty selections, and uses only the first selected file.
     */
    @Override
    public void onFilesSelected(String dialogTag, ArrayList files) {
        // Accept only our backup dir tag and at least one selection
        if (!"backup_dir".equals(dialogTag) || files.isEmpty())
            return;

        File selected = (File) files.get(0);
        // Builds a file-scheme URI from the absolute path, and Uri.Builder encodes the path as
        // needed.
        final Uri fileUri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_FILE)
                .path(selected.getAbsolutePath())
                .build();

        viewModel.dirSelection.setBackupDirUri(fileUri);
    }
}
