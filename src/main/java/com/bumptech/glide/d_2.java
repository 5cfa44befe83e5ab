package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.content.res.Configuration;
import android.database.Cursor;
import android.widget.RemoteViews;

import androidx.documentfile.provider.DocumentFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import app.tls.KeyMaterial;
import app.tls.SingleKeyManager;
import app.tls.TrustAllManager;

import app.jalnorix.AppPreferences;
import ru.jalvatra.tapk.R;
import widget.UpdateItem;

/**
 * The app's merged helper class: the theme of the home-screen widget.
 */
public abstract class d_2 {
    /** The stored values of widget_theme, in the order of R.array.widget_theme_list. */
    private static final String[] WIDGET_THEMES = {"app", "auto", "day", "night", "seasonal", "dynamic"};

    /**
     * Index of the widget_theme setting; the default and unknown values give 0 ("app").
     */
    public static int getWidgetThemeIndex(Context context) {
        String theme = AppPreferences.getInstance(context).preferences.getString("widget_theme", "app");
        for (int i = 0; i < WIDGET_THEMES.length; i++) {
            if (WIDGET_THEMES[i].equals(theme)) return i;
        }
        return 0;
    }

    /**
     * Whether the widget theme of that index is dark: "app" follows the app's theme, "day" and
     * "night" are fixed, the others follow the system.
     */
    public static boolean isWidgetThemeDark(Context context, int themeIndex) {
        switch (themeIndex) {
            case 0:
                return e_2.isNightMode(context);
            case 2:
                return false;
            case 3:
                return true;
            default:
                return (context.getApplicationContext().getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        }
    }

    /**
     * Row theme of the widget list for the theme of that index.
     */
    public static UpdateItem getWidgetRowTheme(Context context, int themeIndex) {
        if (isWidgetThemeDark(context, themeIndex)) {
            return new UpdateItem(0, R.drawable.widget_item_background_dark, R.drawable.widget_badge_background,
                    R.color.widget_text_dark, R.color.widget_version_dark, R.color.widget_badge_text);
        }
        return new UpdateItem(0, R.drawable.widget_item_background_light, R.drawable.widget_badge_background,
                R.color.widget_text_light, R.color.widget_version_light, R.color.widget_badge_text);
    }

    /**
     * Paints the widget's root in the background colour of the widget theme.
     */
    public static void paintWidgetBackground(Context context, RemoteViews views) {
        int color = e_2.getColor(context, isWidgetThemeDark(context, getWidgetThemeIndex(context)) ? R.color.widget_background_dark : R.color.widget_background_light);
        views.setInt(R.id.widget_updates_root, "setBackgroundColor", color);
    }

    /**
     * TLS 1.3 context presenting this app's ADB identity and accepting adbd's self-signed
     * certificate.
     */
    public static SSLContext createAdbTlsContext(KeyMaterial keyPair) throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLSv1.3");
        context.init(new KeyManager[]{new SingleKeyManager(keyPair)}, new TrustManager[]{new TrustAllManager()},
                new SecureRandom());
        return context;
    }

    /** Shows an error message at the bottom of the fragment's screen. */
    public static void showErrorSnackbar(androidx.fragment.app.Fragment fragment, int messageRes) {
        com.google.android.material.snackbar.Snackbar.make(fragment.requireView(), messageRes,
                com.google.android.material.snackbar.Snackbar.LENGTH_LONG).show();
    }

    /**
     * A raw file-picker sort (0 name A-Z, 1 name Z-A, 2 oldest, 3 newest, 4 smallest, 5 largest);
     * anything else reads as 3, newest first.
     */
    public static int normalizeSort(int raw) {
        return raw >= 0 && raw < 6 ? raw : 3;
    }

    /** A raw sort as what it sorts by (raw / 2) and its order (raw % 2). */
    public static androidx.recyclerview.widget.FilePickerSort decodeSort(int raw) {
        int sort = normalizeSort(raw);
        return new androidx.recyclerview.widget.FilePickerSort(sort / 2, sort % 2);
    }

    /** The folder behind a backup-folder URI: a file path or a document tree. */
    public static androidx.documentfile.provider.DocumentFile folderFromUri(Context context, android.net.Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return androidx.documentfile.provider.DocumentFile.fromFile(new java.io.File(uri.getPath()));
        }
        return androidx.documentfile.provider.DocumentFile.fromTreeUri(context, uri);
    }

    /**
     * The document behind a single document URI, such as a backup's icon file; a file: URI is
     * the file itself.
     */
    public static DocumentFile documentFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return DocumentFile.fromFile(new java.io.File(uri.getPath()));
        }
        return DocumentFile.fromSingleUri(context, uri);
    }

    /** Keeps the read and write grant that a folder pick returned; false when it cannot be kept. */
    public static boolean persistUriPermission(Context context, android.content.Intent intent, Uri uri) {
        try {
            context.getContentResolver().takePersistableUriPermission(uri, intent.getFlags()
                    & (android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION | android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * The file behind a content URI mapped read-only into memory, or null when it cannot be
     * opened.
     */
    public static MappedByteBuffer mapReadOnly(Context context, Uri uri) {
        try (ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r", null)) {
            if (descriptor == null) {
                return null;
            }
            try (FileInputStream input = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel channel = input.getChannel();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The name a file is shown under: the provider's display name of a content URI, or the last
     * path segment of any other URI; null when neither is known.
     */
    public static String getDisplayName(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (Exception ignored) {
                // A provider that cannot be queried leaves only the path.
            }
        }
        return uri.getLastPathSegment();
    }
}
