/*
 * Routes clicks from the installer screen to one action, chosen by the type given at construction,
 * so a single class serves many buttons. Each action works through the InstallerFragment it holds.
 * The actions are switching to the settings tab, showing a download-link dialog, toggling the
 * expanded panel, launching TvReceiveActivity, and starting an install. The install action first
 * checks storage permission and, where required, install permission. Only when both are present
 * does it open either openInstallerX or a file picker dialog; otherwise it requests whatever is
 * missing and refreshes the permission UI.
 */
package app.settings;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.io.File;

import app.jalnorix.AndroidUtils;
import app.ui.dialogs.DirectoryPickerDialog;
import app.filepicker.model.FilePickerConfig;
import permissions.StoragePermissions;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.MainActivity;
import ru.jalvatra.tapk.ui.activities.TvReceiveActivity;

/**
 * Both fields are final, so an instance stays bound to one fragment and one action for its whole
 * life.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Values 0 to 7 have their own branches in onClick; any other value toggles the expansion
     * exactly like 3.
     */
    public final int type;
    public final InstallerFragment fragment;

    public ActionClickListener(InstallerFragment installerFragment, int type) {
        this.type = type;
        this.fragment = installerFragment;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        InstallerFragment installerFragment = this.fragment;
        switch (type) {
            case 0:
                ((MainActivity) this.fragment.requireActivity()).openSettingsTab();
                return;
            case 1: {
                Fragment fragment = installerFragment;
                // The two link actions differ only in which string resource supplies the link; the
                // trailing true is passed to showLinkDialog unchanged.
                AndroidUtils.showLinkDialog(fragment.requireContext(), fragment.getView(), fragment.getString(R.string.installer_download_apks_link), true);
                return;
            }
            case 2: {
                Fragment fragment = installerFragment;
                AndroidUtils.showLinkDialog(fragment.requireContext(), fragment.getView(), fragment.getString(R.string.installer_download_apks_link_games), true);
                return;
            }
            case 3: {
                ValueAnimator valueAnimator = installerFragment.animator;
                // Clicks are ignored while an expansion animation is still running, so a quick
                // double tap cannot flip expanded twice mid-animation. The flag flips before
                // views, labels and the animation update so that all of them read the new state.
                if (valueAnimator == null || !valueAnimator.isRunning()) {
                    installerFragment.expanded = !installerFragment.expanded;
                    installerFragment.updateViews();
                    installerFragment.updateLabels();
                    installerFragment.animateExpansion(null);
                }
                return;
            }
            case 4:
                installerFragment.getClass();
                installerFragment.startActivity(new Intent(installerFragment.requireContext(), TvReceiveActivity.class));
                return;
            case 5:
                // The install flow needs storage permission, plus install permission unless
                // requiresInstallPermission reports that it is not needed.
                if (StoragePermissions.hasStoragePermission(installerFragment.requireContext())
                        && (!installerFragment.requiresInstallPermission()
                        || StoragePermissions.hasInstallPermission(installerFragment.requireContext()))) {
                    // The preference defaults to true, so without an explicit setting the
                    // openInstallerX path is taken instead of the file picker.
                    if (installerFragment.appPrefs.preferences.getBoolean("use_installerx", true)) {
                        installerFragment.openInstallerX(null, null);
                    } else if (installerFragment.canPickFiles()) {
                        FilePickerConfig config = new FilePickerConfig();
                        // The picker is restricted to the listed APK and archive extensions and
                        // rooted at external storage. The start folder comes from the
                        // home_directory preference, falling back to the storage root when that
                        // preference is unset.
                        config.selectMode = 1;
                        config.filterMode = 0;
                        config.rootDir = Environment.getExternalStorageDirectory();
                        config.startDir = new File(installerFragment.appPrefs.preferences.getString("home_directory",
                                Environment.getExternalStorageDirectory().getAbsolutePath()));
                        config.extensions = new String[]{"apk", "zip", "apks", "xapk", "apkm", "obb"};
                        config.sortBy = installerFragment.appPrefs.getSortMode();
                        config.sortOrder = installerFragment.appPrefs.getSortOrder();
                        DirectoryPickerDialog.newInstance(null, installerFragment.getString(R.string.installer_pick_apks), config)
                                .show(installerFragment.getChildFragmentManager(), "dialog_files_picker");
                    }
                } else {
                    // Both checks are recomputed to pick which request to send; at least one is
                    // false here, because the combined check above failed.
                    boolean hasStoragePermission = StoragePermissions.hasStoragePermission(installerFragment.requireContext());
                    boolean hasInstallPermission = !installerFragment.requiresInstallPermission()
                            || StoragePermissions.hasInstallPermission(installerFragment.requireContext());
                    if (!hasStoragePermission && !hasInstallPermission) {
                        // Both are missing: ask for storage first, the install permission follows
                        installerFragment.requestInstallPermissionNext = true;
                        // The static request codes are shared through StoragePermissions, so each
                        // branch resets the relevant one to 0 before issuing its request.
                        StoragePermissions.storageRequestCode = 0;
                        installerFragment.requestStoragePermission();
                        installerFragment.refreshPermissionUi();
                    } else if (!hasStoragePermission) {
                        StoragePermissions.storageRequestCode = 0;
                        installerFragment.requestStoragePermission();
                        installerFragment.refreshPermissionUi();
                    } else if (!hasInstallPermission) {
                        StoragePermissions.installerRequestCode = 0;
                        installerFragment.requestInstallPermission();
                        installerFragment.refreshPermissionUi();
                    }
                }
                return;
            case 6:
                installerFragment.getClass();
                // Cases 6 and 7 differ only in which StoragePermissions request code they reset
                // before calling canPickFiles.
                StoragePermissions.installerRequestCode = 0;
                installerFragment.canPickFiles();
                return;
            case 7:
                installerFragment.getClass();
                StoragePermissions.storageRequestCode = 0;
                installerFragment.canPickFiles();
                return;
            default: {
                // Any type without its own case behaves exactly like case 3.
                ValueAnimator valueAnimator = installerFragment.animator;
                if (valueAnimator == null || !valueAnimator.isRunning()) {
                    installerFragment.expanded = !installerFragment.expanded;
                    installerFragment.updateViews();
                    installerFragment.updateLabels();
                    installerFragment.animateExpansion(null);
                }
                return;
            }
        }
    }
}
