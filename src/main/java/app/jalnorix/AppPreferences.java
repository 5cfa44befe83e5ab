/*
 * Builds one AppPreferences around the default SharedPreferences and offers typed, checked reads
 * of app settings. The first getInstance call migrates keys from three older preference files into
 * the default file. It also removes an obsolete key and two folders, then caches the object in the
 * static instance, so later calls skip all of that. Getters fall back to defaults for missing or
 * out-of-range values, and some write a corrected value back so later reads see a valid one.
 */
package app.jalnorix;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;

import streams.StreamUtils;
import theme.StringFormatter;

public final class AppPreferences {
    public static AppPreferences instance;

    public SharedPreferences preferences;

    public static AppPreferences getInstance(Context context) {
        if (instance != null) return instance;

        AppPreferences appPreferences = new AppPreferences();
        appPreferences.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Migrate values from older preference files
        Context appContext = context.getApplicationContext();
        SharedPreferences oldApiKeyPrefs = appContext.getSharedPreferences("KEY", Context.MODE_PRIVATE);
        SharedPreferences oldFilePathsPrefs = appContext.getSharedPreferences("FilePaths", Context.MODE_PRIVATE);
        SharedPreferences oldCookiesPrefs = appContext.getSharedPreferences("cookies", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = null;
        SharedPreferences.Editor editorApiKeys = null;
        SharedPreferences.Editor editorOld = null;

        // A key moves only when the old file has it and the default file does not, so an existing
        // value is never overwritten and a second run copies nothing.
        if (oldApiKeyPrefs.contains("APIKEY") && !appPreferences.preferences.contains("APIKEY")) {
            editor = appPreferences.preferences.edit();
            editor.putString("APIKEY", oldApiKeyPrefs.getString("APIKEY", null));
            editorApiKeys = oldApiKeyPrefs.edit();
            editorApiKeys.remove("APIKEY");
        }

        if (oldApiKeyPrefs.contains("APIKEYCODE") && !appPreferences.preferences.contains("APIKEYCODE")) {
            // Editors are created lazily and reused, so all new values go into one batch and each
            // old file gets at most one editor.
            if (editor == null) editor = appPreferences.preferences.edit();
            editor.putString("APIKEYCODE", oldApiKeyPrefs.getString("APIKEYCODE", null));
            if (editorApiKeys == null) editorApiKeys = oldApiKeyPrefs.edit();
            editorApiKeys.remove("APIKEYCODE");
        }

        if (oldApiKeyPrefs.contains("delete_after_install") && !appPreferences.preferences.contains("delete_after_install")) {
            if (editor == null) editor = appPreferences.preferences.edit();
            editor.putBoolean("delete_after_install", oldApiKeyPrefs.getBoolean("delete_after_install", false));
            if (editorApiKeys == null) editorApiKeys = oldApiKeyPrefs.edit();
            editorApiKeys.remove("delete_after_install");
        }

        if (oldFilePathsPrefs.contains("savedFilePaths") && !appPreferences.preferences.contains("savedFilePaths")) {
            if (editor == null) editor = appPreferences.preferences.edit();
            // The set is copied into a new HashSet, because the instance returned by getStringSet
            // must not be modified or stored back as is.
            editor.putStringSet("savedFilePaths", new HashSet<>(oldFilePathsPrefs.getStringSet("savedFilePaths", Collections.emptySet())));
            editorOld = oldFilePathsPrefs.edit();
            editorOld.remove("savedFilePaths");
        }

        SharedPreferences.Editor cookiesEditor = null;
        if (oldCookiesPrefs.contains("accepted") && !appPreferences.preferences.contains("accepted")) {
            if (editor == null) editor = appPreferences.preferences.edit();
            editor.putBoolean("accepted", oldCookiesPrefs.getBoolean("accepted", false));
            cookiesEditor = oldCookiesPrefs.edit();
            cookiesEditor.remove("accepted");
        }

        // remove leftover key for APK signing
        if (appPreferences.preferences.contains("sign_apks")) {
            if (editor == null) editor = appPreferences.preferences.edit();
            editor.remove("sign_apks");
        }

        // These deletions run on every first getInstance call, whether or not anything was
        // migrated.
        StreamUtils.deleteRecursively(new File(appContext.getFilesDir(), "signing"));
        StreamUtils.deleteRecursively(new File(appContext.getFilesDir(), "SignerApkSource"));

        // New values are applied before the old keys are removed; apply updates memory at once and
        // writes to disk in the background.
        if (editor != null) editor.apply();
        if (editorApiKeys != null) editorApiKeys.apply();
        if (editorOld != null) editorOld.apply();
        if (cookiesEditor != null) cookiesEditor.apply();

        // The instance is cached only after migration, so callers always see the moved values.
        instance = appPreferences;
        return appPreferences;
    }

    public final String getApiKey() {
        return preferences.getString("APIKEY", null);
    }
    public final String getApiKeyCode() {
        return preferences.getString("APIKEYCODE", null);
    }
    /**
     * Stores empty strings rather than removing the keys, so getApiKey returns "" afterwards, not
     * null.
     */
    public final void clearApiKeys() {
        preferences.edit().putString("APIKEY", "")
                .putString("APIKEYCODE", "").apply();
    }

    public final int getFilePickerSortRaw() {
        // When the key is missing, the code 3 is passed to normalizeSort in place of a stored
        // value.
        return com.bumptech.glide.d_2.normalizeSort(preferences.getInt("file_picker_sort_raw", 3));
    }
    public final int getFilePickerSort() {
        SharedPreferences p = this.preferences;
        // A stored raw code takes precedence; otherwise the separate file_picker_sort_by key is
        // read, defaulting to the sortBy of decodeSort(3).
        return p.contains("file_picker_sort_raw") ? com.bumptech.glide.d_2.decodeSort(getFilePickerSortRaw()).sortBy
                : p.getInt("file_picker_sort_by", com.bumptech.glide.d_2.decodeSort(3).sortBy);
    }
    public final int getFilePickerSortOrder() {
        SharedPreferences p = this.preferences;
        return p.contains("file_picker_sort_raw") ? com.bumptech.glide.d_2.decodeSort(getFilePickerSortRaw()).sortOrder
                : p.getInt("file_picker_sort_order", com.bumptech.glide.d_2.decodeSort(3).sortOrder);
    }
    // The installer's file picker reads the sort by these names.
    public final int getSortMode() {
        return getFilePickerSort();
    }
    public final int getSortOrder() {
        return getFilePickerSortOrder();
    }
    public final int getRecentApkFilesCount() {
        SharedPreferences p = preferences;
        // The value may be stored as a Boolean or another non-int type
        Object old = p.getAll().get("show_recent_apk_files");
        // A Boolean maps true to 5 and false to 0, and is rewritten as an int so later getInt
        // calls do not throw.
        if (old instanceof Boolean) {
            int count = ((Boolean) old) ? 5 : 0;
            int sanitized = Math.max(0, Math.min(10, count));
            // Store it as an int so later reads succeed
            p.edit().putInt("show_recent_apk_files", sanitized).apply();
            return count;
        }
        int value;
        try {
            value = p.getInt("show_recent_apk_files", 5);
        } catch (ClassCastException ignored) {
            // getInt throws ClassCastException for any other non-int type; the default 5 is then
            // stored in its place.
            value = 5;
            int sanitized = Math.max(0, Math.min(10, value));
            p.edit().putInt("show_recent_apk_files", sanitized).apply();
        }
        // Clamped to 0..10, so a stored 15 reads as 10 and -2 reads as 0.
        return Math.max(0, Math.min(10, value));
    }
    public final String getBackupExportFormat() {
        SharedPreferences p = this.preferences;
        // prefer the split export format key
        if (p.contains("backup_split_export_format")) {

            String value = p.getString("backup_split_export_format", "xapk");
            // Only "apks" is kept; any other stored string reads as "xapk".
            return "apks".equals(value) ? value : "xapk";

        } else if (p.contains("backup_export_format")) {

            String value = p.getString("backup_export_format", "xapk");
            return "apks".equals(value) ? value : "xapk";
        }
        return "xapk";
    }
    public final int getTheme() {
        return StringFormatter.parseTheme(preferences.getString("newtheme", "auto"));
    }
    public final void setTheme(int theme) {
        preferences.edit().putString("newtheme", StringFormatter.formatTheme(theme)).apply();
    }
    // The settings screens call the theme accessors by these names.
    public final int getThemeMode() {
        return getTheme();
    }
    public final void setThemeMode(int theme) {
        setTheme(theme);
    }
    public final boolean isExtractArchives() {
        return preferences.getBoolean("extract_archives", false);
    }
    public final int getInstallLocation() {
        try {
            // The location is stored as a string, so it is parsed, and a non-numeric value reads
            // as 0.
            return Integer.parseInt(preferences.getString("install_location", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    public final int getInstaller() {
        // a crude validation...
        int installer = preferences.getInt("installer", 0);
        // Only codes 0 to 4, the ones installerName names, pass; anything else reads as 0 without
        // being rewritten.
        return installer == 0
                || installer == 1
                || installer == 2
                || installer == 3
                || installer == 4
                ? installer : 0;
    }
    public final String getLanguage() {
        return preferences.getString("lang", "ru");
    }
    // The updates tab's overflow menu (reset ignored versions) is filled only while updates are shown.
    public final boolean hasUpdates() {
        return isShowUpdates();
    }

    public final boolean isShowUpdates() {
        return preferences.getBoolean("show_updates", false);
    }
    public final boolean isShowBeta() {
        return preferences.getBoolean("show_beta", true);
    }
    public final boolean isUseZipfile() {
        return preferences.getBoolean("use_zipfile", true);
    }
    public final boolean isBadgeEnabled() {
        return preferences.getBoolean("badge", false);
    }
    public final int getUpdatesFrequency() {
        SharedPreferences p = preferences;
        // Values above 2 are replaced with 0 and written back, so a stored 4 reads as 0 from then
        // on.
        int freq = p.getInt("freq", 1);
        if (freq > 2) {
            // reset an out-of-range updates frequency
            p.edit().putInt("freq", 0).apply();
            return 0;
        }
        return freq;
    }
    public final int getFrequency() {
        return getUpdatesFrequency();
    }

    /**
     * Get the install source.
     *
     * @return A valid install source ID; out-of-range values are reset to 0.
     */
    public final int getInstallSource() {
        SharedPreferences p = this.preferences;
        if (p.contains("install_source")) {
            // An explicit install_source takes precedence even when the fallback keys also exist.
            int id = p.getInt("install_source", 0);
            return id >= 0 && id < 9
                    ? id : 0;
        }
        // fall back to the wireless adb key, then the shizuku key
        int id = p.contains("wireless_adb_install_source")
                ? p.getInt("wireless_adb_install_source", 0)
                : p.getInt("shizuku_install_source", 0);
        // Whichever key was read, ids outside 0..8 become 0; e.g. a wireless_adb_install_source of
        // 3 gives 3 and one of 12 gives 0.
        return id >= 0 && id < 9 ? id : 0;
    }
}
