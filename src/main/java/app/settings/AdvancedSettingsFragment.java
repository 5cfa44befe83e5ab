/*
 * Builds the advanced settings screen from preference XML, fills each preference's summary from
 * AppPreferences and the other stores, and attaches click handlers, all of them
 * PreferenceActionHandler instances with a per-preference action code. onCreatePreferences caches
 * the preference fields and must run before any update method, because those methods use the
 * fields without checks. onResume refreshes the summaries and registers the shared-preference
 * listener that onPause removes. The wireless ADB probe, the root check and the Shizuku check feed
 * the availability flags that updateInstallersDialog uses to rebuild the installer picker while it
 * is open. Directory pickers wait in pendingDialog until storage permission is present.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import app.jalnorix.AndroidUtils;
import app.jalnorix.AnalyticsReporter;
import app.jalnorix.AppPreferences;
import app.listeners.TaskRunnable2;
import app.installer.ApkMetadataHelper;
import app.ui.dialogs.BottomSheetAdapter;
import app.ui.dialogs.DialogListener;
import app.ui.dialogs.DirectoryPickerDialog;
import app.ui.dialogs.FolderPickerListener;
import app.wireless.RootShell;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import adb.security.WirelessAdbManager;
import storage.BackupDirectory;
import permissions.StoragePermissions;
import rikka.shizuku.Shizuku;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.dialogs.DialogPreferenceCurrent;
import ru.jalvatra.tapk.view.InstallLocationSegmentedPreference;
import ru.jalvatra.tapk.view.ProgressPreference;
import ru.jalvatra.tapk.widgets.AvailableUpdatesWidgetProvider;

public class AdvancedSettingsFragment extends PreferenceFragmentCompat
        implements FolderPickerListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Stored widget_theme values; a value's position is used as an index into
     * R.array.widget_theme_list, so both lists must keep the same order.
     */
    public static final String[] WIDGET_THEMES = {
            "app", "auto", "day", "night", "seasonal", "dynamic"
    };
    /**
     * Stored widget_icon_limit values; updateIconLimitSummary maps a match's position onto
     * R.array.widget_icon_limit_list, so the two must stay aligned.
     */
    public static final String[] WIDGET_ICON_LIMITS = {
            "all", "20", "0"
    };

    public static final String[] PACKAGE_INSTALLERS = {
            "com.google.android.packageinstaller",
            "com.android.packageinstaller",
            "com.miui.packageinstaller",
            "com.google.android.permissioncontroller",
            "com.android.permissioncontroller"
    };

    /**
     * Preference handles set in onCreatePreferences; the update methods dereference them directly,
     * so none of those methods may run before it.
     */
    public ru.jalvatra.tapk.view.ProgressPreference installerPreference;
    public DialogPreferenceCurrent dialogPreference;
    public Preference installSourcePreference;
    public Preference installSourceWarningPreference;
    public Preference wirelessAdbPreference;
    public ru.jalvatra.tapk.view.InstallLocationSegmentedPreference installLocationPreference;
    public Preference backupDirPreference;
    public Preference filePickerSortPreference;
    public Preference limiterPreference;
    public Preference clientIdPreference;
    public Preference cleanSessionsPreference;
    public Preference openInstallerSettingsPreference;
    public Preference widgetThemePreference;
    public Preference widgetIconLimitPreference;
    public AppPreferences settings;
    public BackupDirectory backupManager;
    /**
     * Directory picker held back while storage permission is missing; onRequestPermissionsResult
     * or onResume shows it and clears it once the permission is present.
     */
    public DirectoryPickerDialog pendingDialog;
    public boolean permissionRequested;
    /**
     * Every branch of checkWirelessAdb sets this to false; it becomes the fifth entry of the
     * availability array built in updateInstallersDialog.
     */
    public boolean wirelessAdbAvailable;
    /** Set once the availability probe has started; it runs once per fragment. */
    public boolean wirelessAdbChecked;
    /** True while the probe runs. */
    public boolean clientIdPending;
    /**
     * String resource shown as the description of installer position 4 in the picker;
     * checkWirelessAdb picks it from support and pairing.
     */
    public int wirelessAdbStatusRes = R.string.wireless_adb_status_checking;

    /**
     * Adds every integer that follows sessionId, session, Session or id plus one or more '=', ':'
     * or spaces; e.g. "sessionId=42, id: 7" adds 42 and 7. Because "id" also matches inside longer
     * words, "uid=3" adds 3 too. Digit runs too large for an int throw NumberFormatException and
     * are skipped, and null text adds nothing. The set is raw, and the elements it receives are
     * Integer.
     */
    public static void parseSessionIds(HashSet sessionIds, String text) {
        if (text == null) return;
        Pattern pattern = Pattern.compile("(?:sessionId|session|Session|id)[=: ]+(\\d+)");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            try {
                sessionIds.add(Integer.parseInt(matcher.group(1)));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    @Override
    public final void onFilesSelected(String tag, ArrayList paths) {
        if ("backup_dir".equals(tag) && !paths.isEmpty()) {
            backupManager.setBackupDirUri(
                    new Uri.Builder().scheme("file").path(((File) paths.get(0)).getAbsolutePath()).build());
            updateBackupDirSummary();
            SharedPreferences sp = requireContext().getSharedPreferences("local_backup_storage", Context.MODE_PRIVATE);
            Object value = sp.getAll().get("backup_dir_uri");
            AnalyticsReporter.reportSettingChanged(requireContext(), "backup_dir_uri", value, "local_backup_storage");
        }
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_advanced, rootKey);
        settings = AppPreferences.getInstance(requireContext());
        backupManager = BackupDirectory.getInstance(requireContext());

        // Every key looked up here must exist in preferences_advanced, because each result is used
        // without a null check.
        installerPreference = (ProgressPreference) findPreference("installer");
        updateInstallerSummary();
        installerPreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, 11));

        // This runs before the wireless ADB preference is bound. It only sets fields and calls
        // updateInstallersDialog, which returns at once while dialogPreference is null.
        checkWirelessAdb();
        installSourcePreference = findPreference("install_source");
        installSourceWarningPreference = findPreference("install_source_warning");
        installSourcePreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, 14));
        updateInstallSourceSummary();
        Preference autoOpenApkView = findPreference("autoOpenApkView");
        autoOpenApkView.setVisible(true);
        Preference playInstallerMethods = findPreference("play_installer_methods");
        playInstallerMethods.setVisible(false);
        wirelessAdbPreference = findPreference("wireless_adb_settings");
        wirelessAdbPreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, 15));
        updateWirelessAdbSummary();
        installLocationPreference = (InstallLocationSegmentedPreference) findPreference("install_location");
        // For example, a stored 5 shows as segment 2 and a stored -1 as segment 0. Only the
        // displayed selection is clamped; the stored value is not rewritten here.
        int installLocation = settings.getInstallLocation();
        // Clamp the stored location to the three available segments.
        installLocationPreference.selected = Math.max(0, Math.min(2, installLocation));
        // Assigning the field directly does not redraw the preference, so notifyChanged rebinds it
        // to show the new selection.
        installLocationPreference.notifyChanged();
        installLocationPreference.selectionListener = new PreferenceActionHandler(this, 16);

        backupDirPreference = findPreference("backup_dir_uri");
        updateBackupDirSummary();
        backupDirPreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, 17));

        filePickerSortPreference = findPreference("file_picker_sort");
        updateFilePickerSortSummary();
        filePickerSortPreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, 18));

        limiterPreference = findPreference("limiter");
        updateLimiterSummary();
        limiterPreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, 1));

        clientIdPreference = findPreference("clientid");
        updateClientIdSummary();
        clientIdPreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, 2));

        cleanSessionsPreference = findPreference("clean_installer_sessions");
        boolean rootAvailable = false;
        // Any exception from the root shell counts as no root, which hides the clean-sessions
        // entry.
        try {
            RootShell.getInstance();
            rootAvailable = RootShell.isRootAvailable();
        } catch (Exception ignored) {
        }
        cleanSessionsPreference.setVisible(rootAvailable);
        cleanSessionsPreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, 3));

        openInstallerSettingsPreference = findPreference("open_package_installer_settings");
        openInstallerSettingsPreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, 4));

        widgetThemePreference = findPreference("widget_theme");
        updateWidgetThemeSummary();
        widgetThemePreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, 12));

        widgetIconLimitPreference = findPreference("widget_icon_limit");
        updateIconLimitSummary();
        widgetIconLimitPreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, 13));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Activity Result API requires registration before the fragment is started, so it is
        // done in onCreate rather than later.
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PreferenceActionHandler(this, 0));
    }

    @Override
    public final void onPause() {
        // Paired with the registration in onResume, so analytics reporting and widget refreshes
        // only react to changes while this screen is resumed.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 322 are handled; super has already received every result.
        if (requestCode != 322) {
            return;
        }
        // An empty result array, which Android delivers when the request is interrupted, counts as
        // denied. So does PERMISSION_DENIED (-1) in the first slot. Only the first permission is
        // checked.
        boolean granted = grantResults.length != 0 && grantResults[0] != -1;
        if (!granted) {
            com.bumptech.glide.d_2.showErrorSnackbar(this, R.string.permissions_required_storage);
            return;
        }
        // Shows the picker that showDialog held back, then forgets it.
        if (pendingDialog != null) {
            showDialog(pendingDialog);
            pendingDialog = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateInstallerSummary();
        updateInstallSourceSummary();
        checkWirelessAdb();
        updateWirelessAdbSummary();
        updateBackupDirSummary();
        updateClientIdSummary();
        updateWidgetThemeSummary();
        updateIconLimitSummary();
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(this);
        // Covers a permission granted outside the request dialog, for example in system settings,
        // where onRequestPermissionsResult never fires.
        if (pendingDialog != null && StoragePermissions.hasStoragePermission(requireContext())) {
            showDialog(pendingDialog);
            pendingDialog = null;
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        Object value = sp.getAll().get(key);
        AnalyticsReporter.reportSettingChanged(requireContext(), key, value, "default_prefs");
        if ("widget_theme".equals(key)) {
            updateWidgetThemeSummary();
        }
        if ("widget_icon_limit".equals(key)) {
            updateIconLimitSummary();
        }
        // The widget is refreshed for the theme, the icon limit and the three widget_show_
        // toggles; any other key only reaches analytics.
        if ("widget_theme".equals(key)
                || "widget_icon_limit".equals(key)
                || "widget_show_installer".equals(key)
                || "widget_show_export".equals(key)
                || "widget_show_settings".equals(key)) {
            AvailableUpdatesWidgetProvider.requestWidgetUpdate(requireContext());
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Drop the list dividers and hide the scroll bars.
        setDividerHeight(0);
        View listView2 = getListView();
        if (listView2 != null) {
            listView2.setVerticalScrollBarEnabled(false);
            listView2.setHorizontalScrollBarEnabled(false);
        }
    }

    /**
     * Linear search of WIDGET_THEMES. An unknown or missing value falls back to 0 ("app"); e.g.
     * "night" gives 3.
     */
    public final int getWidgetThemeIndex() {
        String theme = settings.preferences.getString("widget_theme", "app");
        for (int i = 0; i < WIDGET_THEMES.length; i++) {
            if (WIDGET_THEMES[i].equals(theme)) return i;
        }
        return 0;
    }

    /**
     * An unsupported device gets a disabled entry. Otherwise the summary reflects pairing only,
     * not the result of the background probe.
     */
    public final void updateWirelessAdbSummary() {
        boolean supported = WirelessAdbManager.isSupported();
        wirelessAdbPreference.setEnabled(supported);
        if (!supported) {
            wirelessAdbPreference.setSummary(R.string.wireless_adb_status_unsupported);
        } else if (!WirelessAdbManager.isPaired(requireContext())) {
            wirelessAdbPreference.setSummary(R.string.wireless_adb_settings_not_paired);
        } else {
            wirelessAdbPreference.setSummary(R.string.wireless_adb_settings_ready);
        }
    }

    /**
     * If ensureStoragePermission returns false, the dialog is parked in pendingDialog and shown
     * later from onRequestPermissionsResult or onResume. Otherwise it is shown at once on the
     * child fragment manager.
     */
    public final void showDialog(DirectoryPickerDialog dialog) {
        if (!StoragePermissions.ensureStoragePermission(this)) {
            pendingDialog = dialog;
        } else {
            FragmentManager fragmentManager = getChildFragmentManager();
            Objects.requireNonNull(fragmentManager);
            dialog.show(fragmentManager, null);
        }
    }

    // Checks Shizuku's permission; any failure counts as not granted.
    public static boolean hasShizukuPermission(Context context) {
        try {
            // The check needs API 23 and a live Shizuku binder; otherwise the result is false
            // without any query.
            if (Build.VERSION.SDK_INT >= 23 && Shizuku.pingBinder()) {
                // Shizuku caches the server version and a granted permission, so later calls
                // skip the remote query.
                if (!Shizuku.isPreV11() && Shizuku.getVersion() >= 11) {
                    return Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED;
                }
                // Servers older than v11 are checked through the runtime permission named here; 0
                // is PERMISSION_GRANTED.
                return ContextCompat.checkSelfPermission(context, "moe.shizuku.manager.permission.API_V23") == 0;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public final void checkWirelessAdb() {
        // The unsupported and unpaired branches leave wirelessAdbChecked false, so the next resume
        // checks again, for example after the user pairs.
        if (wirelessAdbChecked) return;

        if (!WirelessAdbManager.isSupported()) {
            wirelessAdbAvailable = false;
            wirelessAdbStatusRes = R.string.wireless_adb_status_unsupported;
            updateInstallersDialog();
        } else if (!WirelessAdbManager.isPaired(requireContext())) {
            wirelessAdbAvailable = false;
            wirelessAdbStatusRes = R.string.wireless_adb_status_not_paired;
            updateInstallersDialog();
        } else {
            // The flags are set before the thread starts, so a resume during the probe does not
            // start a second one. Meanwhile the picker shows the checking status and wireless ADB
            // as unavailable.
            wirelessAdbChecked = true;
            clientIdPending = true;
            wirelessAdbAvailable = false;
            wirelessAdbStatusRes = R.string.wireless_adb_status_checking;
            // The thread receives the application context, which stays valid even if the fragment
            // is detached during the probe.
            Context context = requireContext().getApplicationContext();
            new Thread(new TaskRunnable2(this, 12, context), "Wireless ADB availability").start();
        }
    }

    /**
     * Resolves a display name in three steps. First it uses the document's own name. Failing that,
     * it takes the last path segment, decoded and cut after its last ':' or '/'. Failing both, it
     * uses a generic "folder selected" text.
     */
    public final void updateBackupDirSummary() {
        Uri backupDirUri = backupManager.getBackupDirUri();
        String folder;
        if (backupDirUri == null) {
            folder = getString(R.string.settings_main_backup_no_folder);
        } else {
            DocumentFile documentFile = com.bumptech.glide.d_2.folderFromUri(requireContext(), backupDirUri);
            folder = documentFile != null ? documentFile.getName() : null;
            if (folder == null || folder.isEmpty()) {
                // For example, a last segment of primary:Backups/Apks has its last ':' at 7 and
                // its last '/' at 15, so the summary shows Apks.
                String lastPath = backupDirUri.getLastPathSegment();
                if (lastPath != null && !lastPath.isEmpty()) {
                    folder = Uri.decode(lastPath);
                    int separator = Math.max(folder.lastIndexOf(':'), folder.lastIndexOf('/'));
                    if (separator >= 0) {
                        folder = folder.substring(separator + 1);
                    }
                    // A segment that ends in a separator, such as primary:, leaves an empty name,
                    // so the generic text is used.
                    if (folder.isEmpty()) {
                        folder = getString(R.string.settings_main_backup_folder_selected);
                    }
                } else {
                    folder = getString(R.string.settings_main_backup_folder_selected);
                }
            }
        }
        backupDirPreference.setSummary(getString(R.string.settings_main_backup_backup_dir_summary, folder));
    }

    /**
     * The title shows the API key or the no-client-id text, and it is set only when it differs
     * from the current one. The summary switches between the two cleaning prompts accordingly.
     */
    public final void updateClientIdSummary() {
        String clientId = settings.getApiKey();
        String clientIdTitle;
        if (clientId != null && !clientId.isEmpty()) {
            clientIdTitle = "Client ID: " + clientId;
            if (!TextUtils.equals(clientIdTitle, clientIdPreference.getTitle())) {
                clientIdPreference.setTitle(clientIdTitle);
            }
            String clickInfoText = getString(R.string.client_id_tap_to_clean);
            clientIdPreference.setSummary(clickInfoText);
        } else {
            clientIdTitle = "Client ID: " + getString(R.string.no_clientid);
            if (!TextUtils.equals(clientIdTitle, clientIdPreference.getTitle())) {
                clientIdPreference.setTitle(clientIdTitle);
            }
            String clickInfoText = getString(R.string.client_id_clean);
            clientIdPreference.setSummary(clickInfoText);
        }
    }

    public final void updateFilePickerSortSummary() {
        // The resulting index is used directly on file_picker_sort_variants, so it must fall
        // within that array.
        int sortVariantIndex = com.bumptech.glide.d_2.normalizeSort(settings.getFilePickerSortRaw());
        String[] sortVariants = getResources().getStringArray(R.array.file_picker_sort_variants);
        String sortVariantName = sortVariants[sortVariantIndex];
        filePickerSortPreference.setSummary(getString(R.string.settings_main_file_picker_sort_summary, sortVariantName));
    }

    public final void updateInstallSourceSummary() {
        int installer = settings.getInstaller();
        // The install source applies only to installers 1, 2 and 4. For any other installer the
        // entry stays visible but disabled, with an explanatory summary.
        boolean supported = installer == 1 || installer == 2 || installer == 4;

        installSourcePreference.setVisible(true);
        installSourcePreference.setEnabled(supported);
        // The warning shows only when such an installer is chosen and the source is not 0. The
        // stored source indexes installer_sources directly, so it must be within that array.
        installSourceWarningPreference.setVisible(supported && settings.getInstallSource() != 0);
        if (supported) {
            String[] installSources = getResources().getStringArray(R.array.installer_sources);
            installSourcePreference.setSummary(installSources[settings.getInstallSource()]);
        } else {
            installSourcePreference.setSummary(R.string.installer_install_source_unsupported_summary);
        }
    }

    /**
     * Rebuilds the open installer picker in place, so a new wireless ADB status or availability
     * shows without closing the sheet. It does nothing unless dialogPreference exists, its bottom
     * sheet is showing, and the sheet's content is a RecyclerView.
     */
    public final void updateInstallersDialog() {
        if (dialogPreference == null) return;

        String[] installers = getResources().getStringArray(R.array.installers);
        String[] descriptions = getResources().getStringArray(R.array.installer_descriptions);
        // Position 4 pairs with wirelessAdbAvailable in the availability array, so its description
        // shows the current probe status instead of the static text.
        descriptions[4] = getString(wirelessAdbStatusRes);
        int selectedIndex = settings.getInstaller();

        Context context = requireContext();
        boolean rootAvailable = false;
        try {
            RootShell.getInstance();
            rootAvailable = RootShell.isRootAvailable();
        } catch (Exception ignored) {
        }

        // One flag per entry of R.array.installers, in order: the first is always available, then
        // root, Shizuku permission, getMicroGStatus returning 1, and wireless ADB.
        boolean[] availability = new boolean[]{
                true,
                rootAvailable,
                hasShizukuPermission(context),
                ApkMetadataHelper.getMicroGStatus(context) == 1,
                wirelessAdbAvailable
        };
        BottomSheetDialog picker = dialogPreference.picker;
        if (picker == null || !picker.isShowing()) return;

        ArrayList items = dialogPreference.buildItems(installers, descriptions,
                false, availability, null);
        DialogListener listener = new DialogListener(dialogPreference, 1);
        FrameLayout container = (FrameLayout) picker.findViewById(R.id.container_bottom_sheet_dialog_base_content);
        if (container == null || container.getChildCount() == 0) return;
        View content = container.getChildAt(0);
        // A new adapter rebinds every row with the fresh availability flags and the currently
        // stored installer as the selection.
        if (content instanceof RecyclerView) {
            BottomSheetAdapter adapter = new BottomSheetAdapter(
                    content.getContext(), picker, items, selectedIndex, listener);
            ((RecyclerView) content).setAdapter(adapter);
        }
    }

    public final void updateInstallerSummary() {
        String[] installers = getResources().getStringArray(R.array.installers);
        // The stored installer is used as a direct index into R.array.installers, so it must be
        // within that array.
        String installerName = installers[settings.getInstaller()];
        installerPreference.setSummary(getString(R.string.settings_main_installer_summary, installerName));
    }

    public final void updateLimiterSummary() {
        String[] limits = getResources().getStringArray(R.array.limits);
        // The stored limit indexes R.array.limits. For limit 0, the current free space is
        // appended; e.g. 16106127360 free bytes gives " (15.0 GB)". The default locale is used, so
        // the decimal separator may be a comma.
        String limitText = limits[settings.preferences.getInt("limit", 0)];
        if (settings.preferences.getInt("limit", 0) == 0) {
            double limitGB = AndroidUtils.getFreeBytes() / (1024.0 * 1024.0 * 1024.0);
            limitText = limitText + " (" + String.format("%.1f", limitGB) + " GB)";
        }
        limiterPreference.setSummary(getString(R.string.settings_main_limiter_summary, limitText));
    }

    public final void updateIconLimitSummary() {
        String[] iconLimits = getResources().getStringArray(R.array.widget_icon_limit_list);
        String current = settings.preferences.getString("widget_icon_limit", "20");
        // A stored value that is unknown falls back to index 1, the same entry as the "20"
        // default; e.g. "0" gives index 2.
        int index = 1;
        for (int i = 0; i < WIDGET_ICON_LIMITS.length; i++) {
            if (WIDGET_ICON_LIMITS[i].equals(current)) {
                index = i;
                break;
            }
        }
        widgetIconLimitPreference.setSummary(iconLimits[index]);
    }

    public final void updateWidgetThemeSummary() {
        String[] widgetThemes = getResources().getStringArray(R.array.widget_theme_list);
        // Relies on getWidgetThemeIndex returning a position that is valid in widget_theme_list.
        widgetThemePreference.setSummary(widgetThemes[getWidgetThemeIndex()]);
    }
}
