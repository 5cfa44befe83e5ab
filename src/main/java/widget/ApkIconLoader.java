package widget;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Maps an icon URL to a file in the app cache directory, named after a hash of the URL.
 */
public abstract class ApkIconLoader {

    /**
     * Single worker thread, so tasks submitted here run one at a time in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final HashSet<String> pendingUrls = new HashSet<>();

    public static File getIconFile(Context context, String iconUrl) {
        // A null URL parses as empty text with no scheme, so the method returns null before
        // iconUrl is used again.
        Uri uri = Uri.parse(iconUrl != null ? iconUrl : "");
        if (!("https".equalsIgnoreCase(uri.getScheme()) || "http".equalsIgnoreCase(uri.getScheme())))
            return null;

        File cacheDir = new File(context.getCacheDir(), "available_updates_widget_icons");
        // Returns null when the cache folder is missing and cannot be created.
        if (!cacheDir.exists() && !cacheDir.mkdirs())
            return null;

        String fileName;
        try {
            // SHA-256 gives 32 bytes; each byte is written as two lowercase hex digits, giving a
            // 64-character file name.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(iconUrl.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash)
                hex.append(String.format("%02x", b));
            fileName = hex.toString();
        } catch (Exception e) {
            // If hashing fails, the name falls back to the hex form of String.hashCode, so a file
            // is still returned.
            fileName = Integer.toHexString(iconUrl.hashCode());
        }
        return new File(cacheDir, fileName);
    }
}
