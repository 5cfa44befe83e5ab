/*
 * Converts install and settings events into AppMetrica events with readable parameter values. Each
 * report method first checks isAnalyticsEnabled, which needs both the static enabled flag and the
 * "do_anal" preference (true when unset). It then builds a HashMap of parameters and calls
 * AppMetrica.reportEvent. Setting changes pass through settingKey and settingValue, which rename a
 * stored key and translate its raw value; if either mapping gives null, that parameter or event is
 * dropped. toInt turns stored numeric codes into ints for these translations.
 */
package app.jalnorix;

import android.content.Context;
import android.net.Uri;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;

public abstract class AnalyticsReporter {
    /**
     * Volatile so a change made on any thread is seen by the next report check. A static boolean
     * starts false, so nothing is reported until this is set to true.
     */
    public static volatile boolean enabled;

    /**
     * Numbers are truncated by intValue, so 2.9 becomes 2. Anything else is parsed from its string
     * form: "3" gives 3, while null (read as "null") or "abc" give 0.
     */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The preference defaults to true, so once enabled is set only an explicit opt-out stops
     * reporting.
     */
    public static boolean isAnalyticsEnabled(Context context) {
        return enabled && AppPreferences.getInstance(context).preferences.getBoolean("do_anal", true);
    }

    public static String installerName(Object installerValue) {
        // Unknown codes fall back to "session" along with 0, so a bad stored value still produces
        // a name.
        switch (toInt(installerValue)) {
            case 1:
                return "root";
            case 2:
                return "shizuku";
            case 3:
                return "microg";
            case 4:
                return "wireless_adb";
            case 0:
            default:
                return "session";
        }
    }

    public static String settingKey(String key) {
        // A switch on a String throws NullPointerException for a null key. Keys not listed here
        // map to null, which putSetting and reportSettingChanged treat as not reportable.
        switch (key) {
            case "freq":
                return "updates_frequency";
            case "badge":
                return "updates_badge";
            case "use_brute_parser":
                return "brute_parser";
            case "backup_file_name_format":
                return "backup_name_format";
            case "limit":
                return "storage_limit";
            case "show_installer_dialogs":
                return "installer_dialogs";
            case "file_picker_sort_raw":
                return "file_picker_sort";
            case "show_recent_apk_files":
                return "recent_apk_files_count";
            case "install_location":
                return "install_location";
            case "installer":
                return "installer";
            case "newtheme":
                return "theme";
            case "lang":
                return "language";
            case "do_anal":
                return "analytics_enabled";
            case "show_updates":
                return "show_updates";
            case "show_beta":
                return "show_beta";
            case "show_app_features":
                return "app_features";
            case "notification_sound_mode":
                return "notification_sound_mode";
            case "enable_apk_action_view":
                return "apk_action_view";
            // The stored URI itself is not sent under this name, only the category that
            // settingValue derives from its scheme.
            case "backup_dir_uri":
                return "backup_dir_type";
            default:
                return null;
        }
    }

    public static Object settingValue(Object rawValue, String key) {
        // A null raw value is dropped, except for backup_dir_uri, where "not_set" is returned so
        // an unset folder is still reported.
        if (rawValue == null) {
            if ("backup_dir_uri".equals(key)) {
                return "not_set";
            }
            return null;
        }
        // Reached only with a non-null value; a null key would throw here as in settingKey.
        switch (key) {
            case "freq":
                // Codes 0 to 5 map to names; e.g. a stored 2 gives "weekly" and 7 gives "unknown".
                switch (toInt(rawValue)) {
                    case 0:
                        return "twice_per_day";
                    case 1:
                        return "daily";
                    case 2:
                        return "weekly";
                    case 3:
                        return "test_30_min";
                    case 4:
                        return "test_10_min";
                    case 5:
                        return "test_1_min";
                    default:
                        return "unknown";
                }
            case "limit":
                // 0 and every unlisted code read as "max"; e.g. 3 gives "1_gb" and 9 gives "max".
                switch (toInt(rawValue)) {
                    case 1:
                        return "5_gb";
                    case 2:
                        return "3_gb";
                    case 3:
                        return "1_gb";
                    case 4:
                        return "500_mb";
                    case 5:
                        return "100_mb";
                    case 0:
                    default:
                        return "max";
                }
            case "file_picker_sort_raw":
                switch (toInt(rawValue)) {
                    case 0:
                        return "name_asc";
                    case 1:
                        return "name_desc";
                    case 2:
                        return "old_first";
                    case 3:
                        return "new_first";
                    case 4:
                        return "small_first";
                    case 5:
                        return "large_first";
                    default:
                        return "unknown";
                }
            case "install_location":
                switch (toInt(rawValue)) {
                    case 1:
                        return "internal_only";
                    case 2:
                        return "prefer_external";
                    case 0:
                    default:
                        return "system_default";
                }
            case "installer":
                return installerName(rawValue);
            case "backup_dir_uri":
                // Accepts a Uri or anything whose string form parses as one. A content URI yields
                // "content_uri", an unfamiliar scheme is passed through as is, and a schemeless
                // string such as a bare path yields "unknown".
                Uri uri = rawValue instanceof Uri ? (Uri) rawValue : Uri.parse(String.valueOf(rawValue));
                String scheme = uri.getScheme();
                if ("content".equals(scheme)) {
                    return "content_uri";
                }
                if ("file".equals(scheme)) {
                    return "file_uri";
                }
                return scheme == null ? "unknown" : scheme;
            default:
                // Keys without a value translation, such as the boolean switches, send the raw
                // value unchanged.
                return rawValue;
        }
    }

    /**
     * Adds one translated setting to the caller's map, or nothing when the key or the value maps
     * to null, so no half-filled pair is stored.
     */
    public static void putSetting(HashMap<String, Object> eventParams, String key, Object rawValue) {
        String mappedKey = settingKey(key);
        Object mappedValue = settingValue(rawValue, key);
        if (mappedKey != null && mappedValue != null) {
            eventParams.put(mappedKey, mappedValue);
        }
    }

    /**
     * The installer code is named through installerName; the other arguments are sent unchanged.
     */
    public static void reportInstallStarted(
            Context context,
            int installerValue,
            String sourceType,
            int itemCount,
            boolean extractArchives,
            boolean useZipfile) {
        if (isAnalyticsEnabled(context)) {
            HashMap<String, Object> eventParams = new HashMap<>();
            eventParams.put("installer", installerName(installerValue));
            eventParams.put("source_type", sourceType);
            eventParams.put("item_count", itemCount);
            eventParams.put("extract_archives", extractArchives);
            eventParams.put("use_zipfile_api", useZipfile);
            AppMetrica.reportEvent("install_started", eventParams);
        }
    }

    public static void reportInstallCompleted(
            Context context,
            int installerValue,
            String sourceType,
            int itemCount,
            boolean success) {
        if (isAnalyticsEnabled(context)) {
            HashMap<String, Object> eventParams = new HashMap<>();
            eventParams.put("installer", installerName(installerValue));
            eventParams.put("source_type", sourceType);
            eventParams.put("item_count", itemCount);
            // The outcome is sent as the string "success" or "failure" rather than as a boolean.
            eventParams.put("result", success ? "success" : "failure");
            AppMetrica.reportEvent("install_completed", eventParams);
        }
    }

    /**
     * Unlike putSetting, this sends the setting as its own event, with the mapped key under
     * "setting" and source copied unchanged.
     */
    public static void reportSettingChanged(Context context, String key, Object value, String source) {
        if (isAnalyticsEnabled(context)) {
            String mappedKey = settingKey(key);
            Object normalizedValue = settingValue(value, key);
            if (mappedKey != null && normalizedValue != null) {
                HashMap<String, Object> eventParams = new HashMap<>();
                eventParams.put("setting", mappedKey);
                eventParams.put("value", normalizedValue);
                eventParams.put("source", source);
                AppMetrica.reportEvent("setting_changed", eventParams);
            }
        }
    }
}
