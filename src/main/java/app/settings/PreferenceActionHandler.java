/*
 * Carries out the actions behind the advanced settings screen for one AdvancedSettingsFragment:
 * preference clicks, choices made in selection dialogs, and an activity result carrying a uri. A
 * click either acts at once or builds a DialogPreferenceCurrent. Acting at once covers clearing
 * API keys, abandoning sessions and cleaning temp folders, opening system or app screens, and
 * showing a directory picker. When it builds a dialog, it attaches a fresh handler holding a
 * choice code as that dialog's listener. That listener's onItemSelected checks the choice where
 * needed, writes it to the fragment's SharedPreferences and refreshes the matching summary. Every
 * click path returns true.
 */
package app.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.recyclerview.widget.FilePickerSort;

import com.google.android.material.snackbar.Snackbar;

import adb.security.WirelessAdbManager;
import app.jalnorix.AndroidUtils;
import app.jalnorix.AnalyticsReporter;
import app.jalnorix.TimestampHolder;
import app.installer.ApkMetadataHelper;
import app.ui.dialogs.DirectoryPickerDialog;
import app.ui.dialogs.PreferenceCallback;
import app.wireless.RootShell;
import app.wireless.ShellCommand;

import files.FileUtils;

import app.filepicker.model.FilePickerConfig;

import rikka.shizuku.Shizuku;

import util.StorageModeResolver;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.WirelessAdbSettingsActivity;
import ru.jalvatra.tapk.ui.dialogs.DialogPreferenceCurrent;

/**
 * One class serves many preferences. The action code selects what a click does, or which stored
 * setting a dialog choice updates. Click codes 1, 11, 12, 13, 14 and the default open dialogs
 * answered by codes 6, 5, 8, 7, 10 and 9 respectively; code 16 takes the install location.
 */
public final class PreferenceActionHandler implements ActivityResultCallback,
        Preference.OnPreferenceClickListener, PreferenceCallback {

    /**
     * The same value picks the branch in onPreferenceClick and onItemSelected, while
     * onActivityResult runs the same logic whatever it holds.
     */
    public final int action;
    public final AdvancedSettingsFragment fragment;

    public PreferenceActionHandler(AdvancedSettingsFragment advancedSettingsFragment, int action) {
        this.action = action;
        this.fragment = advancedSettingsFragment;
    }

    @Override
    public final void onActivityResult(Object obj) {
        Uri data;
        ActivityResult result = (ActivityResult) obj;
        Intent intent = result.getData();

        if (intent != null) data = intent.getData();
        else data = null;

        // -1 is Activity.RESULT_OK; a cancelled result, or one without a uri, is dropped without
        // feedback.
        if (result.getResultCode() == -1 && data != null) {
            // The uri is saved and the summary refreshed only when persistUriPermission reports
            // success; otherwise a long toast shows the permission error and the old directory
            // stays.
            if (com.bumptech.glide.d_2.persistUriPermission(this.fragment.requireContext(), intent, data)) {
                this.fragment.backupManager.setBackupDirUri(data);
                this.fragment.updateBackupDirSummary();

                // The analytics event sends whatever the local_backup_storage file holds under
                // backup_dir_uri, read after setBackupDirUri has run.
                SharedPreferences sharedPreferences = this.fragment.requireContext().getSharedPreferences("local_backup_storage", 0);
                AnalyticsReporter.reportSettingChanged(this.fragment.requireContext(), "backup_dir_uri", sharedPreferences.getAll().get("backup_dir_uri"), "local_backup_storage");
            } else {
                Toast.makeText(this.fragment.requireContext(), R.string.backup_saf_permission_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        int kind = this.action;
        AdvancedSettingsFragment advancedSettingsFragment = this.fragment;
        switch (kind) {
            case 1:
                // The dialog preselects the stored limit index, or 0 when unset; its listener,
                // code 6, writes the chosen index back under the same key.
                CharSequence text = advancedSettingsFragment.getText(R.string.settings_main_limiter);
                int limit = advancedSettingsFragment.settings.preferences.getInt("limit", 0);
                FragmentActivity activity = advancedSettingsFragment.getActivity();

                DialogPreferenceCurrent limitDialog = new DialogPreferenceCurrent(activity, text, R.array.limits, limit);
                limitDialog.listener = new PreferenceActionHandler(advancedSettingsFragment, 6);
                return true;
            case 2:
                String client_id = advancedSettingsFragment.settings.getApiKey();
                // Keys are cleared, and the snackbar shown, only when a non-empty client id
                // exists; the summary is refreshed either way.
                if (client_id != null && !client_id.isEmpty()) {
                    advancedSettingsFragment.settings.clearApiKeys();
                    Snackbar doneBar = Snackbar.make(advancedSettingsFragment.requireView(), advancedSettingsFragment.getString(R.string.client_id_done), Snackbar.LENGTH_SHORT);
                    // Lifts the snackbar 180 pixels above its usual place; the cleaning result
                    // below does the same.
                    doneBar.getView().setTranslationY(-180.0F);
                    doneBar.show();
                }
                advancedSettingsFragment.updateClientIdSummary();
                return true;
            case 3:
                int abandoned;

                RootShell.getInstance().getClass();
                // Without root, no sessions are abandoned and the count stays 0, but the folders
                // below are still cleaned.
                if (!RootShell.isRootAvailable()) {
                    abandoned = 0;
                } else {
                    // A set merges the ids parsed from both commands, so a session listed by both
                    // is abandoned once; abandoned counts only the commands that report success.
                    HashSet sessionIds = new HashSet();
                    AdvancedSettingsFragment.parseSessionIds(sessionIds, RootShell.exec(new ShellCommand("pm", new String[]{"list", "staged-sessions"}), null).output);
                    AdvancedSettingsFragment.parseSessionIds(sessionIds, RootShell.exec(new ShellCommand("dumpsys", new String[]{"package", "sessions"}), null).output);
                    Iterator it = sessionIds.iterator();
                    abandoned = 0;
                    while (it.hasNext()) {
                        if (RootShell.exec(new ShellCommand("pm", new String[]{"install-abandon", String.valueOf((Integer) it.next())}), null).isSuccessful()) {
                            abandoned++;
                        }
                    }
                }

                // One holder is passed to all five cleanDirectory calls, and its final timestamp
                // value is what formatSize renders into the message next to the abandon count.
                TimestampHolder timestampHolder = new TimestampHolder();
                Context context = advancedSettingsFragment.requireContext();

                FileUtils.cleanDirectory(new File(Environment.getExternalStorageDirectory(), "TAPK/Temp"), timestampHolder);
                FileUtils.cleanDirectory(new File(context.getFilesDir(), "CopyToFileApkSource"), timestampHolder);
                FileUtils.cleanDirectory(new File(context.getFilesDir(), "extractedApks"), timestampHolder);
                FileUtils.cleanDirectory(new File(context.getCacheDir(), "ZipFileApkSource"), timestampHolder);
                FileUtils.cleanDirectory(new File(context.getCacheDir(), "microg-installer"), timestampHolder);

                String clean_dir = AndroidUtils.formatSize(advancedSettingsFragment.requireContext(), timestampHolder.timestamp);
                Snackbar cleanBar = Snackbar.make(advancedSettingsFragment.requireView(), advancedSettingsFragment.getString(R.string.settings_clean_installer_sessions_done, Integer.valueOf(abandoned), clean_dir), Snackbar.LENGTH_SHORT);
                cleanBar.getView().setTranslationY(-180.0F);
                cleanBar.show();
                return true;
            case 4:
                // While wirelessAdbAvailable is false, the click tries to open the details screen
                // of the first installed package from PACKAGE_INSTALLERS, in array order.
                if (!advancedSettingsFragment.wirelessAdbAvailable) {
                    PackageManager packageManager = advancedSettingsFragment.requireContext().getPackageManager();

                    String installedInstallerPackage = null;
                    for (String str : AdvancedSettingsFragment.PACKAGE_INSTALLERS) {
                        try {
                            // A missing package throws NameNotFoundException, which just moves on
                            // to the next name.
                            packageManager.getPackageInfo(str, 0);
                            installedInstallerPackage = str;
                            break;
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }

                    if (installedInstallerPackage != null) {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.parse("package:" + installedInstallerPackage));
                        try {
                            advancedSettingsFragment.startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                    // Reached when no listed package is installed or its details screen can't be
                    // opened: the flag turns true and the summary switches to the manual text, so
                    // later clicks go straight to the app list screen below.
                    advancedSettingsFragment.wirelessAdbAvailable = true;
                    advancedSettingsFragment.openInstallerSettingsPreference.setSummary(R.string.settings_open_package_installer_settings_manual_summary);
                    return true;
                }
                try {
                    // Opens the system list of all apps; if no activity handles it, a short
                    // snackbar reports the error and the click still counts as handled.
                    advancedSettingsFragment.startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
                    return true;
                } catch (ActivityNotFoundException e) {
                    View view = advancedSettingsFragment.requireView();
                    Snackbar.make(view, view.getResources().getText(R.string.settings_open_package_installer_settings_error), Snackbar.LENGTH_SHORT).show();
                    return true;
                }
            case 11:
                // Runs before wirelessAdbStatusRes and wirelessAdbAvailable are read below.
                advancedSettingsFragment.checkWirelessAdb();
                Context installerContext = advancedSettingsFragment.requireContext();
                CharSequence installerText = advancedSettingsFragment.getText(R.string.settings_main_installer);

                String[] stringArray = advancedSettingsFragment.getResources().getStringArray(R.array.installers);
                String[] descriptions = advancedSettingsFragment.getResources().getStringArray(R.array.installer_descriptions);

                // Index 4 of the description array is overwritten with the current wireless ADB
                // status, so that array resource needs at least five entries.
                descriptions[4] = advancedSettingsFragment.getString(advancedSettingsFragment.wirelessAdbStatusRes);
                int installer = advancedSettingsFragment.settings.getInstaller();
                Context checkContext = advancedSettingsFragment.requireContext();
                boolean availableRoot;

                // Any exception from the root check disables the root entry instead of failing the
                // click.
                try {
                    RootShell.getInstance().getClass();
                    availableRoot = RootShell.isRootAvailable();
                } catch (Exception e) {
                    availableRoot = false;
                }

                // Enabled flags by index are: 0 always, 1 root, 2 Shizuku permission, 3 microG
                // status equal to 1, and 4 the wireless ADB flag. The listener, code 5, runs its
                // own checks again before saving.
                advancedSettingsFragment.dialogPreference = new DialogPreferenceCurrent(installerContext, installerText, stringArray, descriptions, installer, new boolean[]{true, availableRoot, AdvancedSettingsFragment.hasShizukuPermission(checkContext), ApkMetadataHelper.getMicroGStatus(checkContext) == 1, advancedSettingsFragment.wirelessAdbAvailable});
                advancedSettingsFragment.dialogPreference.listener = new PreferenceActionHandler(advancedSettingsFragment, 5);
                return true;
            case 12:
                // All six theme entries start enabled; only index 5 depends on
                // DynamicColors.isDynamicColorAvailable().
                boolean[] themeEnabled = new boolean[6];

                for (int themeIndex = 0; themeIndex < 6; themeIndex++) {
                    themeEnabled[themeIndex] = true;
                }

                themeEnabled[5] = com.google.android.material.color.DynamicColors.isDynamicColorAvailable();
                FragmentActivity themeActivity = advancedSettingsFragment.getActivity();
                // Preselects getWidgetThemeIndex(); code 8 stores the WIDGET_THEMES entry at the
                // chosen index.
                DialogPreferenceCurrent themeDialog = new DialogPreferenceCurrent(themeActivity, advancedSettingsFragment.getText(R.string.settings_widget_theme), R.array.widget_theme_list, advancedSettingsFragment.getWidgetThemeIndex(), themeEnabled, 0);
                themeDialog.listener = new PreferenceActionHandler(advancedSettingsFragment, 8);
                return true;
            case 13:
                FragmentActivity limitActivity = advancedSettingsFragment.getActivity();

                CharSequence iconLimitText = advancedSettingsFragment.getText(R.string.settings_widget_icon_limit);
                String string = advancedSettingsFragment.settings.preferences.getString("widget_icon_limit", "20");

                // The stored value ("20" when unset) is searched only among the first three
                // WIDGET_ICON_LIMITS entries; with no match, index 1 is preselected, so an unknown
                // stored value shows the second entry as current.
                int selected = 1;
                int limitIndex = 0;
                while (true) {
                    if (limitIndex >= 3) { break; }
                    if (AdvancedSettingsFragment.WIDGET_ICON_LIMITS[limitIndex].equals(string)) { selected = limitIndex; break; }
                    limitIndex++;
                }

                DialogPreferenceCurrent iconLimitDialog = new DialogPreferenceCurrent(limitActivity, iconLimitText, R.array.widget_icon_limit_list, selected);
                iconLimitDialog.listener = new PreferenceActionHandler(advancedSettingsFragment, 7);
                return true;
            case 14:
                int currentInstaller = advancedSettingsFragment.settings.getInstaller();
                // The source dialog opens only for installers 1, 2 and 4; for any other installer
                // the click does nothing.
                if (currentInstaller == 1 || currentInstaller == 2 || currentInstaller == 4) {
                    boolean[] sourceEnabled = new boolean[9];
                    String[] sourcePackages = new String[9];

                    // Index 0 maps to this app's own package and 1 to 8 map to store packages;
                    // these nine indexes are exactly the range the default branch of
                    // onItemSelected accepts.
                    for (int sourceIndex = 0; sourceIndex < 9; sourceIndex++) {
                        sourceEnabled[sourceIndex] = true;
                        String packageName;
                        switch (sourceIndex) {
                            case 1: packageName = "com.android.vending"; break;
                            case 2: packageName = "com.aurora.store"; break;
                            case 3: packageName = "org.fdroid.fdroid"; break;
                            case 4: packageName = "com.amazon.venezia"; break;
                            case 5: packageName = "com.sec.android.app.samsungapps"; break;
                            case 6: packageName = "com.huawei.appmarket"; break;
                            case 7: packageName = "com.xiaomi.mipicks"; break;
                            case 8: packageName = "com.xiaomi.market"; break;
                            default: packageName = "ru.jalvatra.tapk"; break;
                        }
                        sourcePackages[sourceIndex] = packageName;
                    }

                    Context sourceContext = advancedSettingsFragment.requireContext();
                    CharSequence sourceText = advancedSettingsFragment.getText(R.string.installer_install_source);
                    String[] sourceNames = advancedSettingsFragment.getResources().getStringArray(R.array.installer_sources);
                    int installSource = advancedSettingsFragment.settings.getInstallSource();

                    // Preselects getInstallSource(); the chosen index is stored by the default
                    // branch reached with code 10.
                    DialogPreferenceCurrent sourceDialog = new DialogPreferenceCurrent(sourceContext, sourceText, sourceNames, sourcePackages, installSource, sourceEnabled);
                    sourceDialog.listener = new PreferenceActionHandler(advancedSettingsFragment, 10);
                    return true;
                }
                return true;
            case 15:
                Context adbContext = advancedSettingsFragment.requireContext();
                advancedSettingsFragment.startActivity(new Intent(adbContext, WirelessAdbSettingsActivity.class));
                return true;
            case 17:
                FilePickerConfig filePickerConfig = new FilePickerConfig();
                filePickerConfig.selectMode = 0;
                filePickerConfig.filterMode = 1;
                filePickerConfig.rootDir = Environment.getExternalStorageDirectory();
                advancedSettingsFragment.showDialog(DirectoryPickerDialog.newInstance("backup_dir", advancedSettingsFragment.getString(R.string.settings_main_pick_dir), filePickerConfig));
                return true;
            default:
                // Preselects the raw sort value as the dialog index; code 9 turns the chosen index
                // into the raw, sort-by and sort-order keys.
                CharSequence sortText = advancedSettingsFragment.getText(R.string.settings_main_file_picker_sort);
                int sortRaw = advancedSettingsFragment.settings.getFilePickerSortRaw();
                FragmentActivity sortActivity = advancedSettingsFragment.getActivity();
                DialogPreferenceCurrent sortDialog = new DialogPreferenceCurrent(sortActivity, sortText, R.array.file_picker_sort_variants, sortRaw);
                sortDialog.listener = new PreferenceActionHandler(advancedSettingsFragment, 9);
                return true;
        }
    }

    @Override
    public final void onItemSelected(int which) {
        int kind = this.action;
        AdvancedSettingsFragment advancedSettingsFragment = this.fragment;
        // Each branch writes with apply(), which updates the in-memory preferences before
        // returning, so the summary refresh right after already sees the new value.
        switch (kind) {
            case 5:
                // For the installer choice, each index must pass its own check before anything is
                // stored. A failed check shows an error snackbar and leaves the setting unchanged,
                // and an index outside 0 to 4 is ignored.
                switch (which) {
                    case 0:
                        break;
                    case 1:
                        // An exception from the root check is treated as no root.
                        boolean availableRoot = true;
                        try {
                            RootShell.getInstance().getClass();
                            availableRoot = RootShell.isRootAvailable();
                        } catch (Exception e) {
                            availableRoot = false;
                        }
                        if (!availableRoot) {
                            com.bumptech.glide.d_2.showErrorSnackbar(advancedSettingsFragment, R.string.settings_main_use_root_error);
                            return;
                        }
                        break;
                    case 2:
                        // Shizuku needs API 23 or later, then a responding binder, then granted
                        // permission, checked in that order so the first missing piece picks the
                        // message.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (!Shizuku.pingBinder()) {
                                com.bumptech.glide.d_2.showErrorSnackbar(advancedSettingsFragment, R.string.settings_main_installer_error_no_shizuku);
                                return;
                            } else if (!AdvancedSettingsFragment.hasShizukuPermission(advancedSettingsFragment.requireContext())) {
                                com.bumptech.glide.d_2.showErrorSnackbar(advancedSettingsFragment, R.string.permissions_required_shizuku);
                                return;
                            }
                        } else {
                            com.bumptech.glide.d_2.showErrorSnackbar(advancedSettingsFragment, R.string.settings_main_installer_error_shizuku_pre_m);
                            return;
                        }
                        break;
                    case 3: {
                        // Only a resolved state of 0 is accepted; 1, 2 and any other value each
                        // show a different error message.
                        int microgState = StorageModeResolver.resolve(ApkMetadataHelper.getMicroGStatus(advancedSettingsFragment.requireContext()));
                        if (microgState != 0) {
                            if (microgState != 1) {
                                if (microgState != 2) {
                                    com.bumptech.glide.d_2.showErrorSnackbar(advancedSettingsFragment, R.string.settings_main_installer_error_microg_api);
                                    return;
                                } else {
                                    com.bumptech.glide.d_2.showErrorSnackbar(advancedSettingsFragment, R.string.settings_main_installer_error_microg_too_old);
                                    return;
                                }
                            } else {
                                com.bumptech.glide.d_2.showErrorSnackbar(advancedSettingsFragment, R.string.settings_main_installer_error_no_microg);
                                return;
                            }
                        }
                        break;
                    }
                    case 4:
                        // Wireless ADB must be supported on the device and already paired.
                        if (!WirelessAdbManager.isSupported()) {
                            com.bumptech.glide.d_2.showErrorSnackbar(advancedSettingsFragment, R.string.wireless_adb_status_unsupported);
                            return;
                        } else if (!WirelessAdbManager.isPaired(advancedSettingsFragment.requireContext())) {
                            com.bumptech.glide.d_2.showErrorSnackbar(advancedSettingsFragment, R.string.wireless_adb_status_not_paired);
                            return;
                        }
                        break;
                    default:
                        return;
                }
                // Both summaries are refreshed because the install source dialog only opens for
                // installers 1, 2 and 4.
                advancedSettingsFragment.settings.preferences.edit().putInt("installer", which).apply();
                advancedSettingsFragment.updateInstallerSummary();
                advancedSettingsFragment.updateInstallSourceSummary();
                return;
            case 6:
                advancedSettingsFragment.getClass();
                Log.d("TAG", String.valueOf(which));
                // Stores the chosen index itself, the same value case 1 reads back as the
                // preselected item.
                advancedSettingsFragment.settings.preferences.edit().putInt("limit", which).apply();
                advancedSettingsFragment.updateLimiterSummary();
                return;
            case 7:
                // which indexes WIDGET_ICON_LIMITS directly, so it must lie within that array; the
                // string value, not the index, is stored.
                advancedSettingsFragment.settings.preferences.edit().putString("widget_icon_limit", AdvancedSettingsFragment.WIDGET_ICON_LIMITS[which]).apply();
                advancedSettingsFragment.updateIconLimitSummary();
                return;
            case 8:
                advancedSettingsFragment.settings.preferences.edit().putString("widget_theme", AdvancedSettingsFragment.WIDGET_THEMES[which]).apply();
                advancedSettingsFragment.updateWidgetThemeSummary();
                return;
            case 9:
                Log.d("SORT", String.valueOf(which));
                // normalizeSort runs twice before decodeSort; the raw value and the decoded sortBy
                // and sortOrder then go into one edit, so the three keys are written together.
                int sortVariant = com.bumptech.glide.d_2.normalizeSort(which);
                int sortRaw = com.bumptech.glide.d_2.normalizeSort(sortVariant);
                FilePickerSort sortOrder = com.bumptech.glide.d_2.decodeSort(sortRaw);
                advancedSettingsFragment.settings.preferences.edit().putInt("file_picker_sort_raw", sortRaw)
                        .putInt("file_picker_sort_by", sortOrder.sortBy).putInt("file_picker_sort_order", sortOrder.sortOrder).apply();
                advancedSettingsFragment.updateFilePickerSortSummary();
                return;
            case 16:
                // The install location is stored as a String, which AppPreferences.getInstallLocation
                // parses back.
                advancedSettingsFragment.settings.preferences.edit().putString("install_location", String.valueOf(which)).apply();
                return;
            default:
                // Out-of-range choices fall back to 0, so for example which 12 is stored as 0; the
                // same edit removes the wireless_adb_install_source and shizuku_install_source
                // keys.
                advancedSettingsFragment.settings.preferences.edit().putInt("install_source", which >= 0 && which < 9 ? which : 0).remove("wireless_adb_install_source").remove("shizuku_install_source").apply();
                advancedSettingsFragment.updateInstallSourceSummary();
                return;
        }
    }
}
