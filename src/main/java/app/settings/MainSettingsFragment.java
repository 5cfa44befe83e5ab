/*
 * Builds the main settings screen from R.xml.preferences_main and keeps each entry's summary,
 * visibility and listeners in step with AppPreferences, the default SharedPreferences and system
 * state. onCreate first mirrors the enabled state of the BaseConstants component into
 * enable_apk_action_view. onCreatePreferences then looks up the preferences, attaches
 * PreferenceActions, NotificationsPreferenceListener and PreferenceDialogClickListener handlers by
 * numeric code, registers this fragment with BackupDirectory and with SharedPreferences, and fills
 * in summaries through the update and refresh methods. Those same methods run again from onResume,
 * from activity and permission results, from the folder picker, from accept and from change
 * callbacks, so they read the current stored values each time. onDestroy undoes both registrations
 * and clears the static instance, and onDestroyView drops the focus listener used on TV devices.
 */
package app.settings;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import app.jalnorix.AndroidUtils;
import app.jalnorix.AnalyticsReporter;
import app.jalnorix.AppPreferences;
import app.jalnorix.CircleIconDrawable;
import app.listeners.BaseConstants;
import app.listeners.DialogClickListener2;
import app.listeners.SwitchClickListener;
import app.notification.NotificationHelper;
import app.ui.dialogs.DirectoryPickerDialog;
import app.ui.dialogs.FolderPickerListener;
import apps.AppInfo;
import backup.BackupDirectoryListener;
import storage.BackupDirectory;
import backup.ListenerRegistration;
import listener.MessageSink;
import permissions.StoragePermissions;
import util.StorageModeResolver;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.view.AppearanceControlsPreference;
import ru.jalvatra.tapk.view.BackupNameFormatSegmentedPreference;
import ru.jalvatra.tapk.view.MiuiWarningPreference;
import ru.jalvatra.tapk.view.NotificationModePreference;
import ru.jalvatra.tapk.view.SummaryPreferenceCategory;

/**
 * Acts as the callback target for four sources: folder picks (onFilesSelected), string messages
 * (accept), SharedPreferences changes and backup-directory changes. Apart from the installer
 * restart in onSharedPreferenceChanged, each of these ends in one of the summary or refresh
 * methods below.
 */
public class MainSettingsFragment extends PreferenceFragmentCompat implements FolderPickerListener, MessageSink, SharedPreferences.OnSharedPreferenceChangeListener, BackupDirectoryListener {
    /**
     * Set in onCreate, so it holds the most recently created instance until that one is destroyed.
     */
    public static MainSettingsFragment instance;
    /**
     * Set in onCreatePreferences from BackupDirectory.getInstance. Its listeners map holds this
     * fragment until onDestroy, and its preferences supply backup_file_name_format. It can still
     * be null in onDestroy if preferences were never created, hence the null check there.
     */
    public BackupDirectory backupDirectoryManager;
    /**
     * Assigned in both onCreate and onCreatePreferences from AppPreferences.getInstance. Both
     * assignments use the same call, so either order leaves it set before the update methods read
     * it.
     */
    public AppPreferences prefs;
    public SummaryPreferenceCategory phoneVersionCategory;
    /**
     * recyclerView and focusChangeListener are set only on the TV branch of onViewCreated and stay
     * null otherwise. onDestroyView checks both before removing the listener and then nulls them.
     */
    public RecyclerView recyclerView;
    public FocusListener focusChangeListener;
    /**
     * Captured in onCreate, where it reads the BaseConstants component state.
     * onSharedPreferenceChanged uses it to write that state back when enable_apk_action_view
     * changes.
     */
    public PackageManager packageManager;
    /**
     * AppInfo for this app's own package, loaded in onCreatePreferences. It is passed to
     * e_2.buildBackupFileName as the sample app for the file-name preview.
     */
    public AppInfo backupController;
    public SwitchPreference badgePreference;
    public Preference frequencyPreference;
    public Preference homeDirectoryPreference;
    public Preference storagePermissionPreference;
    public Preference installerPermissionPreference;
    public SummaryPreferenceCategory installerCategory;
    public SummaryPreferenceCategory backupCategory;
    public NotificationModePreference notificationModePreference;
    /**
     * Read when the result for request 322 arrives. If storage permission is present by then, the
     * dialog is shown in the child FragmentManager. The field is cleared either way, so the dialog
     * is shown at most once per request.
     */
    public DirectoryPickerDialog storagePermissionDialog;
    public SwitchPreference showUpdatesPreference;
    public AppearanceControlsPreference appearanceControlsPreference;
    public SeekBarPreference recentApkFilesPreference;
    public BackupNameFormatSegmentedPreference backupNameFormatPreference;

    /**
     * Picks the next step from two checks: whether the app is exempt from battery optimizations
     * (workBl) and whether notifications are enabled. Both true: schedules the update check and
     * returns. Notifications on but not exempt: opens the system exemption request on API 23+ and
     * posts trace 2. Notifications off but exempt: posts trace 3 and calls
     * e_2.openNotificationSettings. Both false: posts trace 3 and shows a dialog whose button runs
     * DialogClickListener2 code 2.
     */
    public static void promptNotificationSetup(MainSettingsFragment fragment) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.requireContext());
        String message;
        int version = Build.VERSION.SDK_INT;
        // message is only used by the dialog in the last branch. API 33 and up get the _new text.
        if (version >= 33) {
            message = fragment.getString(R.string.title_messa_notif_new);
        } else {
            message = fragment.getString(R.string.title_messa_notif);
        }
        boolean workBl = false;
        // "power" is the Context.POWER_SERVICE name. isIgnoringBatteryOptimizations exists only
        // from API 23, which is why the call is guarded.
        PowerManager powerManager = (PowerManager) fragment.getActivity().getSystemService("power");
        if (version >= 23) {
            if (powerManager.isIgnoringBatteryOptimizations(fragment.requireContext().getPackageName())) {
                Log.d("TESTWORK", "TRUE");
                workBl = true;
            }
        } else {
            Log.d("TESTWORK", "FALSE");
            new Handler().postDelayed(new androidx.emoji2.text.NotificationSetupTrace(1), 1000L);
        }
        boolean isNotifOn = NotificationManagerCompat.from(fragment.requireContext()).areNotificationsEnabled();
        if (isNotifOn) {
            Log.d("NOTIF", "TRUE");
            if (workBl) {
                Log.d("WORK", "TRUE");
                AndroidUtils.scheduleUpdateCheck(fragment.requireContext());
                fragment.requireContext();
                return;
            }
            Log.d("WORK", "FALSE");
            if (version >= 23) {
                // Not exempt yet, so the system exemption request opens.
                Intent intent = new Intent();
                intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + fragment.requireContext().getPackageName()));
                fragment.getActivity().startActivity(intent);
            }
            new Handler().postDelayed(new androidx.emoji2.text.NotificationSetupTrace(2), 1000L);
            return;
        }
        Log.d("NOTIF", "FALSE");
        // Posted before the workBl check, so trace 3 is scheduled in both of the notifications-off
        // outcomes.
        new Handler().postDelayed(new androidx.emoji2.text.NotificationSetupTrace(3), 1000L);
        if (workBl) {
            Log.d("WORK", "TRUE");
            com.bumptech.glide.e_2.openNotificationSettings(fragment.requireContext());
            return;
        }
        Log.d("WORK", "FALSE");
        dialog.setTitle(R.string.title_messa);
        dialog.setIcon(R.drawable.ic_pref_info);
        dialog.setMessage(message);
        // Not cancelable, so the only way out of the dialog is the positive button that runs
        // DialogClickListener2.
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.next_messa, new DialogClickListener2(2, fragment));
        dialog.create().show();
    }

    @Override // backup.BackupDirectoryListener
    public final void onBackupChanged() {
        if (isAdded()) {
            updateBackupSummary();
        }
    }

    @Override // app.ui.dialogs.FolderPickerListener
    public final void onFilesSelected(String tag, ArrayList arrayList) {
        char c = 65535;
        switch (tag.hashCode()) {
            case 3208415:
                    if (tag.equals("home")) {
                    c = 0;
                }
                break;
            default:
                break;
        }
        switch (c) {
            case 0:
                    AppPreferences appPreferences = this.prefs;
                // Only the first picked File is used. An empty list would throw
                // IndexOutOfBoundsException here. The path is stored, and the summary then
                // re-reads it, falling back to the external storage root when the key is missing.
                String absolutePath = ((File) arrayList.get(0)).getAbsolutePath();
                appPreferences.preferences.edit().putString("home_directory", absolutePath).apply();
                this.homeDirectoryPreference.setSummary(getString(R.string.settings_main_home_directory_summary, this.prefs.preferences.getString("home_directory", Environment.getExternalStorageDirectory().getAbsolutePath())));
                break;
        }
    }

    @Override // listener.MessageSink
    public final void accept(String str) {
        char c = 65535;
        switch (str.hashCode()) {
            case -1053011846:
                    if (str.equals("theme_option")) {
                    c = 0;
                }
                break;
            default:
                break;
        }
        switch (c) {
            case 0:
                    updateThemeControls();
                break;
        }
    }

    @Override // androidx.preference.PreferenceFragmentCompat
    public final void onCreatePreferences(Bundle savedInstanceState, String str) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Older versions stored this setting as a boolean
        Object obj = prefs.getAll().get("show_recent_apk_files");
        // Converts the old Boolean value before the XML is inflated: true becomes 5 and false
        // becomes 0, while an int already stored is left unchanged. This has to come first because
        // the SeekBarPreference for this key reads it with getInt, which throws ClassCastException
        // on a stored Boolean.
        if (obj instanceof Boolean) {
            int i = ((Boolean) obj).booleanValue() ? 5 : 0;
            prefs.edit().putInt("show_recent_apk_files", i).apply();
        }
        setPreferencesFromResource(R.xml.preferences_main, str);
        this.prefs = AppPreferences.getInstance(requireContext());
        this.installerCategory = (SummaryPreferenceCategory) findPreference("installer_category");
        this.installerCategory.setVisible(true);
        // getInstaller() is used as an index into R.array.installers, so it must fall within that
        // array. onResume repeats this lookup so the summary reflects changes made on other
        // screens.
        this.installerCategory.setSummary(requireContext().getResources().getStringArray(R.array.installers)[this.prefs.getInstaller()]);
        Preference playStoreInfoPreference = findPreference("play_store_notice");
        if (playStoreInfoPreference != null) {
            playStoreInfoPreference.setVisible(false);
        }
        this.homeDirectoryPreference = findPreference("home_directory");
        this.phoneVersionCategory = (SummaryPreferenceCategory) findPreference("phone_version");
        updateDeviceInfoSummary();
        this.homeDirectoryPreference.setSummary(getString(R.string.settings_main_home_directory_summary, this.prefs.preferences.getString("home_directory", Environment.getExternalStorageDirectory().getAbsolutePath())));
        // PreferenceActions dispatches on the integer given here. This class uses codes 0, 1 and 5
        // to 11, one per preference or callback.
        this.homeDirectoryPreference.setOnPreferenceClickListener(new PreferenceActions(this, 5));
        findPreference("about").setSummary("1.9.3 (7592)");
        this.appearanceControlsPreference = (AppearanceControlsPreference) findPreference("appearance_controls");
        // Must follow the lookup on the previous line, because updateThemeControls writes straight
        // into appearanceControlsPreference.
        updateThemeControls();
        // Code 0 is passed for the theme chooser and code 1 for the language chooser of the same
        // PreferenceDialogClickListener type.
        this.appearanceControlsPreference.themeListener = new PreferenceDialogClickListener(this, 0);
        this.appearanceControlsPreference.languageListener = new PreferenceDialogClickListener(this, 1);
        boolean showBadge = this.prefs.isBadgeEnabled();
        this.frequencyPreference = findPreference("freq");
        // updateFrequencySummary also schedules the update check when updates and badge are both
        // on. The entry is then hidden if the badge is off.
        updateFrequencySummary();
        this.frequencyPreference.setOnPreferenceClickListener(new PreferenceActions(this, 6));
        if (!showBadge) {
            this.frequencyPreference.setVisible(false);
        }
        this.badgePreference = (SwitchPreference) findPreference("badge");
        this.notificationModePreference = (NotificationModePreference) findPreference("notification_sound_mode_control");
        // The notification-mode entry may be absent from the inflated XML, so every use of it in
        // this class is null-checked.
        if (this.notificationModePreference != null) {
            this.notificationModePreference.listener = new NotificationsPreferenceListener(this, 0);
        }
        updateNotificationSoundSummary();
        // When updates and badge are both on, either a missing battery exemption (API 23+) or
        // disabled notifications turns the badge off with a toast. setChecked(false) also stores
        // false when the switch is persistent, and the frequency entry is hidden.
        if (this.prefs.isShowUpdates() && this.prefs.isBadgeEnabled()) {
            PowerManager powerManager = (PowerManager) getActivity().getSystemService("power");
            if (Build.VERSION.SDK_INT >= 23 && !powerManager.isIgnoringBatteryOptimizations(requireContext().getPackageName())) {
                Toast.makeText(requireContext(), R.string.do_badge_changes, Toast.LENGTH_LONG).show();
                this.badgePreference.setChecked(false);
                this.frequencyPreference.setVisible(false);
            }
            if (!NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
                Toast.makeText(requireContext(), R.string.do_badge_changes_notif, Toast.LENGTH_LONG).show();
                this.badgePreference.setChecked(false);
                this.frequencyPreference.setVisible(false);
            }
        }
        // NotificationsPreferenceListener takes codes 0 to 4 here: mode control, badge, the two
        // do_anal handlers and show_updates.
        this.badgePreference.setOnPreferenceChangeListener(new NotificationsPreferenceListener(this, 1));
        findPreference("advanced_settings").setOnPreferenceClickListener(new PreferenceActions(this, 7));
        findPreference("about").setOnPreferenceClickListener(new PreferenceActions(this, 8));
        // do_anal gets both a click handler (code 2) and a change handler (code 3).
        findPreference("do_anal").setOnPreferenceClickListener(new NotificationsPreferenceListener(this, 2));
        ((SwitchPreference) findPreference("do_anal")).setOnPreferenceChangeListener(new NotificationsPreferenceListener(this, 3));
        this.showUpdatesPreference = (SwitchPreference) findPreference("show_updates");
        // Updates on: the switch is checked and the badge and mode entries are shown. Updates off:
        // the badge is unchecked, the badge, frequency and mode entries are hidden, and the
        // notification with id 111 is cancelled.
        if (this.prefs.isShowUpdates()) {
            this.showUpdatesPreference.setChecked(true);
            this.badgePreference.setVisible(true);
            if (this.notificationModePreference != null) {
                this.notificationModePreference.setVisible(true);
            }
        } else {
            this.showUpdatesPreference.setChecked(false);
            this.badgePreference.setChecked(false);
            this.frequencyPreference.setVisible(false);
            this.badgePreference.setVisible(false);
            if (this.notificationModePreference != null) {
                this.notificationModePreference.setVisible(false);
            }
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(requireContext());
            notificationManager.cancel(111);
        }
        this.showUpdatesPreference.setOnPreferenceChangeListener(new NotificationsPreferenceListener(this, 4));
        this.recentApkFilesPreference = (SeekBarPreference) findPreference("show_recent_apk_files");
        updateRecentApkFilesSummary(this.prefs.getRecentApkFilesCount());
        this.recentApkFilesPreference.setOnPreferenceChangeListener(new PreferenceActions(this, 9));
        // The registration pairs this fragment with a Handler on the current thread and is keyed
        // by the fragment itself. A second put from the same fragment therefore replaces the
        // entry, and onDestroy's remove(this) finds it.
        this.backupDirectoryManager = BackupDirectory.getInstance(requireContext());
        Handler handler = new Handler();
        ConcurrentHashMap listeners = this.backupDirectoryManager.listeners;
        ListenerRegistration registration = new ListenerRegistration();
        registration.listener = this;
        registration.handler = handler;
        listeners.put(this, registration);
        this.backupController = AppInfo.load(requireContext(), requireContext().getPackageName());
        this.backupCategory = (SummaryPreferenceCategory) findPreference("backup_category");
        this.backupNameFormatPreference = (BackupNameFormatSegmentedPreference) findPreference("backup_file_name_format");
        this.backupNameFormatPreference.segmentListener = new PreferenceActions(this, 10);
        // Both summaries need backupDirectoryManager and backupController, which are set just
        // above.
        updateBackupSummary();
        updateBackupNameFormatSummary();
        getActivity().getSharedPreferences("updater", 0).getBoolean("isAlertShown", false);
        MiuiWarningPreference miuiWarningPreference = (MiuiWarningPreference) findPreference("xiaomi");
        // The warning is kept only when the system property read here is non-empty and the user
        // has not hidden it via miui_warning_hidden. Otherwise the entry is removed from the
        // screen.
        if (miuiWarningPreference != null) {
            boolean warningHidden = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("miui_warning_hidden", false);
            String miuiVersion = AndroidUtils.getSystemProperty("ro.miui.ui.version.name");
            if (!TextUtils.isEmpty(miuiVersion) && !warningHidden) {
                miuiWarningPreference.setOnPreferenceClickListener(new PreferenceActions(this, 1));
                // SwitchClickListener receives code 12 and the warning preference, so it can act
                // on that entry when it is closed.
                miuiWarningPreference.closeListener = new SwitchClickListener(this, 12, miuiWarningPreference);
                miuiWarningPreference.notifyChanged();
            } else {
                getPreferenceScreen().removePreference(miuiWarningPreference);
            }
        }
        this.storagePermissionPreference = findPreference("rights_fs");
        this.installerPermissionPreference = findPreference("rights_installer");
        // Each refresh removes its entry from the screen when the access is already granted. The
        // listeners below are attached only when the lookups found the entries.
        refreshStoragePermission();
        refreshInstallerPermission();
        if (this.storagePermissionPreference != null) {
            this.storagePermissionPreference.setOnPreferenceClickListener(new PreferenceActions(this, 11));
        }
        if (this.installerPermissionPreference != null) {
            this.installerPermissionPreference.setOnPreferenceClickListener(new PreferenceActions(this, 0));
        }
        // Done last in setup. The matching unregister is in onDestroy.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * ordinalOf results 1 to 4 select the same index in theme_list, and any other result selects
     * 0. For example, ordinal 3 shows themeList[3]. For the language, "en" and "zh-CN" get their
     * own labels and every other code gets the R.string.ru label.
     */
    public final void updateThemeControls() {
        int selectedIndex;
        this.appearanceControlsPreference.themeIcon = CircleIconDrawable.create(requireContext(), this.prefs.getTheme());
        String[] themeList = getResources().getStringArray(R.array.theme_list);
        switch (StorageModeResolver.ordinalOf(this.prefs.getTheme())) {
            case 1:
                selectedIndex = 1;
                break;
            case 2:
                selectedIndex = 2;
                break;
            case 3:
                selectedIndex = 3;
                break;
            case 4:
                selectedIndex = 4;
                break;
            default:
                selectedIndex = 0;
                break;
        }
        this.appearanceControlsPreference.themeValue = themeList[selectedIndex];
        this.appearanceControlsPreference.notifyChanged();
        String languageCode = this.prefs.getLanguage();
        String languageLabel = languageCode.equals("en") ? getString(R.string.en) : languageCode.equals("zh-CN") ? getString(R.string.zh_cn) : getString(R.string.ru);
        this.appearanceControlsPreference.language = this.prefs.getLanguage();
        this.appearanceControlsPreference.languageValue = languageLabel;
        this.appearanceControlsPreference.notifyChanged();
    }

    /**
     * A null URI shows "not selected". Otherwise a display name is chosen by fallback. For a file
     * URI with a path, the last name of that path is used. An empty result (for example a path of
     * "/") or a null path falls through to the DocumentFile name, then to the last path segment,
     * and finally to the whole URI string. Non-file URIs start at the DocumentFile step.
     */
    public final void updateBackupSummary() {
        String backupDirectoryName;
        Uri backupDirectoryUri = this.backupDirectoryManager.getBackupDirectory();
        if (backupDirectoryUri == null) {
            this.backupCategory.setSummary(R.string.settings_main_backup_dir_summary_not_selected);
            return;
        }
        if ("file".equals(backupDirectoryUri.getScheme())) {
            String path = backupDirectoryUri.getPath();
            if (path != null) {
                backupDirectoryName = new File(path).getName();
                if (backupDirectoryName.isEmpty()) {
                    backupDirectoryName = DocumentFile.fromTreeUri(requireContext(), backupDirectoryUri).getName();
                    if (backupDirectoryName == null || backupDirectoryName.isEmpty()) {
                        backupDirectoryName = backupDirectoryUri.getLastPathSegment();
                        if (backupDirectoryName == null || backupDirectoryName.isEmpty()) {
                            backupDirectoryName = backupDirectoryUri.toString();
                        } else {
                            int lastColon = backupDirectoryName.lastIndexOf(58);
                            int lastSlash = backupDirectoryName.lastIndexOf(47);
                            int separatorIndex = Math.max(lastColon, lastSlash);
                            if (separatorIndex >= 0 && separatorIndex < backupDirectoryName.length() - 1) {
                                backupDirectoryName = backupDirectoryName.substring(separatorIndex + 1);
                            }
                        }
                    }
                }
            } else {
                backupDirectoryName = DocumentFile.fromTreeUri(requireContext(), backupDirectoryUri).getName();
                if (backupDirectoryName == null || backupDirectoryName.isEmpty()) {
                    backupDirectoryName = backupDirectoryUri.getLastPathSegment();
                    if (backupDirectoryName == null || backupDirectoryName.isEmpty()) {
                        backupDirectoryName = backupDirectoryUri.toString();
                    } else {
                        int lastColon2 = backupDirectoryName.lastIndexOf(58);
                        int lastSlash2 = backupDirectoryName.lastIndexOf(47);
                        int separatorIndex2 = Math.max(lastColon2, lastSlash2);
                        if (separatorIndex2 >= 0 && separatorIndex2 < backupDirectoryName.length() - 1) {
                            backupDirectoryName = backupDirectoryName.substring(separatorIndex2 + 1);
                        }
                    }
                }
            }
        } else {
            backupDirectoryName = DocumentFile.fromTreeUri(requireContext(), backupDirectoryUri).getName();
            if (backupDirectoryName == null || backupDirectoryName.isEmpty()) {
                backupDirectoryName = backupDirectoryUri.getLastPathSegment();
                if (backupDirectoryName == null || backupDirectoryName.isEmpty()) {
                    backupDirectoryName = backupDirectoryUri.toString();
                } else {
                    // Keeps the text after the last ':' or '/'. Example: "primary:Backups/APK" has
                    // its colon at 7 and its slash at 15, so substring(16) gives "APK". A trailing
                    // separator, as in "primary:", leaves the segment unchanged.
                    int lastColon3 = backupDirectoryName.lastIndexOf(58);
                    int lastSlash3 = backupDirectoryName.lastIndexOf(47);
                    int separatorIndex3 = Math.max(lastColon3, lastSlash3);
                    if (separatorIndex3 >= 0 && separatorIndex3 < backupDirectoryName.length() - 1) {
                        backupDirectoryName = backupDirectoryName.substring(separatorIndex3 + 1);
                    }
                }
            }
        }
        this.backupCategory.setSummary(getString(R.string.settings_main_backup_dir_summary_selected, backupDirectoryName));
    }

    @Override // androidx.fragment.app.Fragment
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            refreshStoragePermission();
            return;
        }
        if (requestCode == 1002) {
            refreshInstallerPermission();
            return;
        }
        if (requestCode == 1003 && resultCode == -1 && data != null) {
            Uri soundUri = (Uri) data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
            AppPreferences prefs = AppPreferences.getInstance(requireContext());
            prefs.preferences.edit().putString("notification_sound_uri", soundUri != null ? soundUri.toString() : null).apply();
            updateNotificationSoundSummary();
        }
    }

    @Override // androidx.preference.PreferenceFragmentCompat
    public final void onCreate(Bundle savedInstanceState) {
        instance = this;
        this.prefs = AppPreferences.getInstance(requireContext());
        PackageManager packageManager = requireContext().getPackageManager();
        this.packageManager = packageManager;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        SharedPreferences.Editor editPrefs = prefs.edit();
        PackageManager pm = this.packageManager;
        Context context = requireContext();
        int componentState = pm.getComponentEnabledSetting(new ComponentName(context, (Class<?>) BaseConstants.class));
        boolean enabled = true;
        switch (componentState) {
            case 0:
            case 1:
                break;
            case 2:
            case 3:
            case 4:
                    enabled = false;
                break;
            default:
                    throw new IllegalStateException(String.format("ApkProxyActivity state is %d", Integer.valueOf(componentState)));
        }
        editPrefs.putBoolean("enable_apk_action_view", enabled);
        editPrefs.apply();
        super.onCreate(savedInstanceState);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroy() {
        super.onDestroy();
        BackupDirectory manager = this.backupDirectoryManager;
        if (manager != null) {
            manager.listeners.remove(this);
        }
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (instance == this) {
            instance = null;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        if (this.recyclerView != null && this.focusChangeListener != null) {
            ViewTreeObserver vto = this.recyclerView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.removeOnGlobalFocusChangeListener(this.focusChangeListener);
            }
        }
        this.recyclerView = null;
        this.focusChangeListener = null;
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 322) {
            if (grantResults.length != 0 && grantResults[0] != -1) {
                DirectoryPickerDialog savedDialog = this.storagePermissionDialog;
                if (savedDialog != null) {
                    if (!StoragePermissions.hasStoragePermission(requireContext())) {
                        this.storagePermissionDialog = savedDialog;
                    } else {
                        FragmentManager manager = getChildFragmentManager();
                        Objects.requireNonNull(manager);
                        savedDialog.show(manager, (String) null);
                    }
                    this.storagePermissionDialog = null;
                }
                refreshStoragePermission();
            } else {
                com.bumptech.glide.d_2.showErrorSnackbar(this, R.string.permissions_required_storage);
            }
        }
        if (requestCode == 1002) {
            if (grantResults.length != 0 && grantResults[0] != -1) {
                refreshInstallerPermission();
            } else {
                com.bumptech.glide.d_2.showErrorSnackbar(this, R.string.permissions_required_storage);
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        refreshStoragePermission();
        refreshInstallerPermission();
        this.installerCategory.setSummary(requireContext().getResources().getStringArray(R.array.installers)[this.prefs.getInstaller()]);
        updateBackupSummary();
        updateDeviceInfoSummary();
        updateNotificationSoundSummary();
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals("use_old_installer")) {
            AnalyticsReporter.reportSettingChanged(requireContext(), key, prefs.getAll().get(key), "default_prefs");
            // commit writes synchronously. The process exits a few lines below, and a pending
            // apply could be lost.
            // The Install button reads use_installerx: the old screen is the built-in picker.
            prefs.edit().putBoolean("use_installerx", !prefs.getBoolean("use_old_installer", false)).commit();
            // Restart the app so the chosen installer takes effect
            Context context = requireContext();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // finishAndRemoveTask closes each of the app's own tasks and drops it from recents.
            // The relaunch below then starts a new task instead of returning to this screen.
            for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
                task.finishAndRemoveTask();
            }
            Intent startActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(startActivity);
            System.exit(0);
        } else {
            AnalyticsReporter.reportSettingChanged(requireContext(), key, prefs.getAll().get(key), "default_prefs");
            // Also catches the write made by onActivityResult for request 1003, so the sound line
            // updates once here as well.
            if ("notification_sound_mode".equals(key) || "notification_sound_uri".equals(key)) {
                updateNotificationSoundSummary();
            }
            // The switch is the VIEW proxy's enabled state, which onCreate mirrors back into it.
            if ("enable_apk_action_view".equals(key)) {
                // Turning the switch off maps to COMPONENT_ENABLED_STATE_DISABLED, and a missing
                // key counts as true. DONT_KILL_APP keeps the process running while the component
                // state changes.
                this.packageManager.setComponentEnabledSetting(new ComponentName(requireContext(), BaseConstants.class), prefs.getBoolean(key, true)
                        ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }

    @Override // androidx.preference.PreferenceFragmentCompat
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hide list dividers and redraw item decorations. A height of 0 removes the divider
        // spacing.
        setDividerHeight(0);
        RecyclerView recyclerView = getListView();
        if (recyclerView != null) {
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setHorizontalScrollBarEnabled(false);
            // The focus highlight is added only when f.isTvDevice is true. The stroke is 3dp; for example,
            // a density of 2.75 gives 8.25px.
            if (com.bumptech.glide.f.isTvDevice(requireContext())) {
                float density = getResources().getDisplayMetrics().density;
                // Flag 1 is Paint.ANTI_ALIAS_FLAG, giving smooth edges on the stroked focus
                // outline.
                Paint paint = new Paint(1);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3.0f * density);
                paint.setColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGold));
                recyclerView.addItemDecoration(new FocusHighlightDecoration(density, paint));
                // The fields are stored only in this branch, which is what onDestroyView checks
                // before removing the listener.
                this.recyclerView = recyclerView;
                this.focusChangeListener = new FocusListener(this, recyclerView);
                recyclerView.getViewTreeObserver().addOnGlobalFocusChangeListener(this.focusChangeListener);
            }
        }
    }

    /**
     * Reads the format from BackupDirectory's preferences, defaulting to PACKAGE_VERSION_CODE. It
     * then builds a sample name for this app with ".apk" appended. The preference is updated only
     * when the formatted summary is not the literal text "null".
     */
    public final void updateBackupNameFormatSummary() {
        String prefsBackupFormat = this.backupDirectoryManager.preferences.getString("backup_file_name_format", "PACKAGE_VERSION_CODE");
        StringBuilder sb = new StringBuilder();
        String generatedBackupName = sb.append(com.bumptech.glide.e_2.buildBackupFileName(prefsBackupFormat, this.backupController)).append(".apk").toString();
        String backupSummaryText = getString(R.string.settings_main_backup_file_name_format_summary, generatedBackupName);
        if (!backupSummaryText.equals("null")) {
            BackupNameFormatSegmentedPreference backupNameFormatSegmentedPreference = this.backupNameFormatPreference;
            backupNameFormatSegmentedPreference.selectedFormat = prefsBackupFormat;
            backupNameFormatSegmentedPreference.notifyChanged();
            BackupNameFormatSegmentedPreference backupNameFormatSegmentedPreference2 = this.backupNameFormatPreference;
            backupNameFormatSegmentedPreference2.summary = backupSummaryText;
            backupNameFormatSegmentedPreference2.notifyChanged();
        }
    }

    /**
     * A stored index inside R.array.freq shows that label and, when updates and badge are on,
     * schedules the update check again. Any index outside the array, such as -1, resets freq to 0
     * and shows the first label without scheduling.
     */
    public final void updateFrequencySummary() {
        String[] freqArray;
        String frequencyLabel;
        int updateFreq = this.prefs.getUpdatesFrequency();
        freqArray = getResources().getStringArray(R.array.freq);
        if (updateFreq >= 0 && updateFreq < freqArray.length) {
            frequencyLabel = freqArray[updateFreq];
            this.frequencyPreference.setSummary(getString(R.string.settings_main_freq_summary, frequencyLabel));
            if (this.prefs.isShowUpdates() && this.prefs.isBadgeEnabled()) {
                AndroidUtils.scheduleUpdateCheck(requireContext());
                requireContext();
            }
        } else {
            frequencyLabel = freqArray[0];
            this.prefs.preferences.edit().putInt("freq", 0).apply();
            this.frequencyPreference.setSummary(getString(R.string.settings_main_freq_summary, frequencyLabel));
        }
    }

    /**
     * Below API 26 (O) there is no per-app install permission, so the entry is removed there. From
     * API 26 it is removed once canRequestPackageInstalls is true.
     */
    public final void refreshInstallerPermission() {
        if (this.installerPermissionPreference != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || requireContext().getPackageManager().canRequestPackageInstalls()) {
                getPreferenceScreen().removePreference(this.installerPermissionPreference);
            }
        }
    }

    /**
     * Only "loud" counts as loud; any other stored mode is shown as quiet. In loud mode a second
     * line names the sound. It falls back to the default label when no URI is stored, when no
     * Ringtone is returned, or when its title is empty. Visibility then follows isShowUpdates.
     */
    public final void updateNotificationSoundSummary() {
        if (this.notificationModePreference != null) {
            boolean soundEnabled = "loud".equals(NotificationHelper.getSoundMode(requireContext()));
            this.notificationModePreference.selectedMode = "loud".equals(NotificationHelper.getSoundMode(requireContext())) ? "loud" : "quiet";
            this.notificationModePreference.notifyChanged();
            this.notificationModePreference.soundEnabled = soundEnabled;
            this.notificationModePreference.notifyChanged();
            Context context = requireContext();
            String modeLabel = "loud".equals(NotificationHelper.getSoundMode(context)) ? context.getString(R.string.notification_mode_loud) : context.getString(R.string.notification_mode_quiet);
            String summary = getString(R.string.notification_sound_mode_selected, modeLabel);
            if (soundEnabled) {
                Uri savedSoundUri = NotificationHelper.getStoredSoundUri(requireContext());
                String soundTitle = getString(R.string.notification_sound_default);
                if (savedSoundUri != null) {
                    Ringtone ringtone = RingtoneManager.getRingtone(requireContext(), savedSoundUri);
                    if (ringtone != null) {
                        String title = ringtone.getTitle(requireContext());
                        if (!TextUtils.isEmpty(title)) {
                            soundTitle = title;
                        }
                    }
                }
                summary = summary + "\n" + getString(R.string.notification_sound_selected, soundTitle);
            }
            this.notificationModePreference.summaryText = summary == null ? "" : summary;
            this.notificationModePreference.notifyChanged();
        }
        boolean dataCheck = this.prefs.isShowUpdates();
        if (this.notificationModePreference != null) {
            this.notificationModePreference.setVisible(dataCheck);
        }
    }

    /**
     * A count of 0 shows the hidden text. Any other count selects the plural form for the current
     * locale and is also passed as the format argument, so 5 reads as five files in the matching
     * plural.
     */
    public final void updateRecentApkFilesSummary(int count) {
        if (count == 0) {
            this.recentApkFilesPreference.setSummary(R.string.settings_main_show_recent_apk_files_summary_hidden);
            return;
        }
        String summary = getResources().getQuantityString(R.plurals.settings_main_show_recent_apk_files_summary_count, count, Integer.valueOf(count));
        this.recentApkFilesPreference.setSummary(summary);
    }

    /**
     * Below API 30 (R) access means WRITE_EXTERNAL_STORAGE is granted (0). From API 30 it means
     * all-files access through isExternalStorageManager. The entry is removed once access is
     * present.
     */
    public final void refreshStoragePermission() {
        if (this.storagePermissionPreference != null) {
            boolean canAccessStorage;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                canAccessStorage = ContextCompat.checkSelfPermission(requireContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
            } else {
                canAccessStorage = Environment.isExternalStorageManager();
            }
            if (canAccessStorage) {
                getPreferenceScreen().removePreference(this.storagePermissionPreference);
            }
        }
    }

    /**
     * Produces "Android <release>, <abi> (Client ID: <id>)". The first supported ABI is used,
     * falling back to Build.CPU_ABI when the list is null or empty. A null or empty API key shows
     * R.string.no_clientid. The method returns early when the category is absent.
     */
    public final void updateDeviceInfoSummary() {
        String version;
        String arch;
        String clientId;
        Preference preference = this.phoneVersionCategory;
        if (preference == null) {
            return;
        }
        version = Build.VERSION.RELEASE;
        String[] supportedAbis = Build.SUPPORTED_ABIS;
        arch = supportedAbis != null && supportedAbis.length > 0 ? supportedAbis[0] : Build.CPU_ABI;
        clientId = this.prefs.getApiKey();
        if (clientId == null || clientId.isEmpty()) {
            clientId = getString(R.string.no_clientid);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Android ").append(version).append(", ").append(arch).append(" (Client ID: ").append(clientId).append(")");
        preference.setSummary(sb.toString());
    }

    public final void updateUpdatesVisibility(){
        // Reads show_updates straight from default preferences, defaulting to false. When on, the
        // badge is shown but unchecked, and the frequency and mode entries are left as they were.
        // When off, the badge, frequency and mode entries are hidden.
        if (PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("show_updates", false)){
            Log.d("alert", "wtf");
            this.showUpdatesPreference.setChecked(true);
            this.badgePreference.setVisible(true);
            this.badgePreference.setChecked(false);
        } else {
            this.showUpdatesPreference.setChecked(false);
            this.badgePreference.setVisible(false);
            this.frequencyPreference.setVisible(false);
            if (this.notificationModePreference != null) {
                this.notificationModePreference.setVisible(false);
            }
            Log.d("alert", "wtf2");
        }
    }
}
