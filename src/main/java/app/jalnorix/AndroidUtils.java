package app.jalnorix;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens.
 */
public abstract class AndroidUtils {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Makes the language tag ("ru", "en", "zh-CN") the process default; each screen takes it up
     * when it is next created (see ReportActivity).
     */
    public static void applyLocale(String language) {
        Locale.setDefault(Locale.forLanguageTag(language));
    }

    /**
     * A launcher shortcut that opens the link in whatever handles it.
     */
    public static ShortcutInfoCompat buildShortcut(Context context, String id, String shortLabel, String longLabel, int iconRes, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(shortLabel)
                .setLongLabel(longLabel)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
    }

    /**
     * This build posts no reminders of its own, so there is nothing to withdraw.
     */
    public static void cancelReminders() {
    }

    /**
     * Repeats the update check through AlarmReceiver at the stored "freq": twice a day, daily,
     * weekly, or the 30, 10 and 1 minute test intervals. The same request code replaces an earlier
     * schedule.
     */
    public static void scheduleUpdateCheck(Context context) {
        long[] intervals = {AlarmManager.INTERVAL_HALF_DAY, AlarmManager.INTERVAL_DAY, 7 * AlarmManager.INTERVAL_DAY,
                30 * 60000L, 10 * 60000L, 60000L};
        int freq = AppPreferences.getInstance(context).getUpdatesFrequency();
        long interval = intervals[freq];
        Intent intent = new Intent().setClassName(context, "ru.jalvatra.tapk.common.AlarmReceiver");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);
    }

    /**
     * The installed apps that the update server is asked about, as
     * {"packages":[{"package_name","version","version_code"}]}. System apps are left out.
     */
    public static JSONObject readPackages(Context context, AppPreferences preferences) {
        JSONArray packages = new JSONArray();
        try {
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                    continue;
                packages.put(new JSONObject()
                        .put("package_name", info.packageName)
                        .put("version", String.valueOf(info.versionName))
                        .put("version_code", String.valueOf(PackageInfoCompat.getLongVersionCode(info))));
            }
            return new JSONObject().put("packages", packages);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The body of an update request: the installed apps and the client keys the server gave.
     */
    public static JSONObject buildPayload(Context context, AppPreferences preferences) throws JSONException {
        JSONObject payload = readPackages(context, preferences);
        payload.put("client_id", preferences.getApiKey() == null ? "" : preferences.getApiKey());
        payload.put("client_code", preferences.getApiKeyCode() == null ? "" : preferences.getApiKeyCode());
        return payload;
    }

    /**
     * The context with the language chosen in the settings ("lang"), for texts that are made
     * outside a screen, such as notifications and the widget.
     */
    public static Context localized(Context context) {
        android.content.res.Configuration configuration =
                new android.content.res.Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(AppPreferences.getInstance(context).getLanguage()));
        return context.createConfigurationContext(configuration);
    }

    public static boolean isSdkAtLeast(int sdk) {
        return android.os.Build.VERSION.SDK_INT >= sdk;
    }

    /**
     * The update server's address: the system property "tapk.server" (for example
     * http://127.0.0.1:8080) replaces the scheme and host of the built-in URL, so that runs and
     * tests talk to a local server.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("tapk.server");
        if (server == null || server.isEmpty())
            return url;
        Uri uri = Uri.parse(url);
        return server.replaceAll("/+$", "") + uri.getPath();
    }

    /** One decimal place, for sizes in GB. */
    public static final java.text.DecimalFormat DECIMAL_FORMAT = new java.text.DecimalFormat("0.0");

    /** A system property such as "ro.miui.ui.version.name", or "" when it is unset or unreadable. */
    public static String getSystemProperty(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Creates (or renames) the update notification channel for the current sound settings, so
     * that notifications turned on in the settings have their channel at once.
     */
    public static void refreshNotifications(Context context) {
        app.notification.NotificationHelper.createChannel(context, "updates",
                context.getString(ru.jalvatra.tapk.R.string.notification_channel_name_updates),
                app.notification.NotificationHelper.getChannelImportance(context));
    }

    /** A colour theme attribute of the context, such as R.attr.colorAccent. */
    public static int resolveColor(Context context, int attr) {
        android.util.TypedValue value = new android.util.TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) return 0;
        return value.resourceId != 0 ? androidx.core.content.ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    /** Free bytes in the app's data storage, the most a size limit can allow. */
    public static long getFreeBytes() {
        return android.os.Environment.getDataDirectory().getFreeSpace();
    }

    /** A byte count as short text, for example "1.5 MB". */
    public static String formatSize(Context context, long bytes) {
        return android.text.format.Formatter.formatShortFileSize(context, bytes);
    }

    /** Copies what uri points at into a new file of the cache folder. */
    public static java.io.File copyToCache(Context context, android.net.Uri uri) throws java.io.IOException {
        java.io.File file = java.io.File.createTempFile("copy", null, context.getCacheDir());
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri);
             java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            if (in == null) throw new java.io.FileNotFoundException(String.valueOf(uri));
            streams.StreamUtils.copy(in, out);
        }
        return file;
    }
}
