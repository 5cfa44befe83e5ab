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
     * Opens the link in whatever handles it; without a handler the link is shown in a snackbar on
     * the view instead.
     */
    public static void openLink(Context context, android.view.View view, String link, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            if (view != null)
                com.google.android.material.snackbar.Snackbar.make(view, link, com.google.android.material.snackbar.Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The system's details screen of an installed package. A link, as the client-update dialog
     * hands in, is opened instead.
     */
    public static void showAppInfo(Context context, android.view.View view, String packageName, boolean newTask) {
        if (packageName.contains("://")) {
            openLink(context, view, packageName, newTask);
            return;
        }
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void hideKeyboard(android.app.Activity activity) {
        android.view.View focus = activity.getCurrentFocus();
        if (focus == null) return;
        ((android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(focus.getWindowToken(), 0);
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
        return new android.os.StatFs(android.os.Environment.getDataDirectory().getPath()).getAvailableBytes();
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

    /** The class and message of an error, for the details of a failed install. */
    public static String describe(Throwable error) {
        return error.getClass().getName() + ": " + error.getMessage();
    }

    public static String getStackTraceString(Throwable error) {
        return android.util.Log.getStackTraceString(error);
    }

    /** The part of a file name after its last dot, or "" without one. */
    public static String getFileExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The file name of a zip entry, without the folders before it. */
    public static String getEntryFileName(java.util.zip.ZipEntry entry) {
        String path = entry.getName();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A new empty file in the cache folder, or null when none can be made. */
    public static java.io.File createTempFile(Context context, String prefix, String extension) {
        try {
            return java.io.File.createTempFile(prefix, "." + extension, context.getCacheDir());
        } catch (java.io.IOException e) {
            return null;
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format(Locale.ROOT, "%02X", b & 0xff));
        return hex.toString();
    }

    /** Writes a drawable as a PNG file. */
    public static void saveDrawable(android.graphics.drawable.Drawable drawable, java.io.File file) throws java.io.IOException {
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new android.graphics.Canvas(bitmap));
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Shows a link and offers to open it in the browser; cancelable says whether it may be dismissed. */
    public static void showLinkDialog(Context context, android.view.View anchor, String url, boolean cancelable) {
        new androidx.appcompat.app.AlertDialog.Builder(context)
                .setMessage(url)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        context.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
                    } catch (android.content.ActivityNotFoundException ignored) {
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
