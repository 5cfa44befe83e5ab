package app.filepicker.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.LruCache;

import app.filepicker.model.FileEntry;

/** Labels of APK files read for the picker, kept while the file is unchanged. */
public final class ApkInfoCache {
    private static ApkInfoCache instance;

    public final Context context;
    public final LruCache cache = new LruCache(500);

    public ApkInfoCache(Context context) {
        this.context = context;
    }

    public static synchronized ApkInfoCache getInstance(Context context) {
        if (instance == null) instance = new ApkInfoCache(context.getApplicationContext());
        return instance;
    }

    public static String cacheKey(FileEntry entry) {
        return entry.path + "_" + entry.lastModified + "_" + entry.size;
    }

    /** The APK's label; its file name when it cannot be read as an APK (an archive, say). */
    public ApkInfo load(FileEntry entry) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = entry.path.toLowerCase(java.util.Locale.ROOT).endsWith(".apk") ? pm.getPackageArchiveInfo(entry.path, 0) : null;
        if (info == null || info.applicationInfo == null) return new ApkInfo(entry.name);
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = entry.path;
        return new ApkInfo(String.valueOf(info.applicationInfo.loadLabel(pm)));
    }
}
