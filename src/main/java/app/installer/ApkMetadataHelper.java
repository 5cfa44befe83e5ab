package app.installer;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.emoji2.text.v_2;

import app.jalnorix.ApkFileEntry;
import app.jalnorix.AndroidUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

import util.ExceptionFactory;
import streams.StreamUtils;
import app.backup.BackupMetadata;
import app.backup.BackupMetadataV1;

/**
 * Static helpers for reading APK and bundle metadata, caching it on disk, and building the microG
 * install intent. Every reader returns null instead of throwing when the data cannot be read.
 */
public abstract class ApkMetadataHelper {

    /**
     * Part of every archive cache key. Raising it makes all existing cache files unreachable, so
     * do that whenever the cached JSON or icon format changes.
     */
    private static final int ARCHIVE_METADATA_CACHE_VERSION = 4;


    /**
     * Returns 1 when microG is usable, 2 when the vending package is missing or cannot be queried,
     * 3 when its version is below 84022620, and 4 when the version is high enough but the install
     * activity does not resolve. MicroGInstallTask relies on exactly these four values.
     */
    public static int getMicroGStatus(Context context) {
        int status;

        PackageManager packageManager = context.getPackageManager();

        try {
            long longVersionCode;

            PackageInfo vendingPackageInfo = packageManager.getPackageInfo("com.android.vending", 0);

            if (Build.VERSION.SDK_INT >= 28)
                longVersionCode = vendingPackageInfo.getLongVersionCode();
            else
                longVersionCode = vendingPackageInfo.versionCode;

            // Matches only when the vending package exposes this exact activity class. Another app
            // handling the same action does not count.
            Intent microGInstallIntent = new Intent("org.microg.vending.action.INSTALL_PACKAGE").setPackage("com.android.vending").setType("application/vnd.android.package-archive");
            ResolveInfo resolveInfo = null;
            // A SecurityException here leaves resolveInfo null, which reports status 4 rather than
            // aborting the check.
            try {
                resolveInfo = packageManager.resolveActivity(microGInstallIntent, PackageManager.MATCH_DEFAULT_ONLY);
            } catch (SecurityException ignored) {}
            boolean hasGmsDirectInstaller = resolveInfo != null && resolveInfo.activityInfo != null && "com.android.vending".equals(resolveInfo.activityInfo.packageName) && "org.microg.vending.installer.AppInstallActivity".equals(resolveInfo.activityInfo.name);

            status = 1; // microG status available
            if (longVersionCode < 84022620)
                status = 3; // microG status too old
            else if (!hasGmsDirectInstaller)
                status = 4; // microG status API unavailable
        } catch (PackageManager.NameNotFoundException | SecurityException e) {
            status = 2; // microG not installed
        }

        return status;
    }

    /**
     * The key changes whenever the archive path, mtime, size, entry name, entry size, entry CRC or
     * cache version changes. The readable string is hashed with SHA-256 to 64 lowercase hex
     * characters, so it can be used directly as a file name. For example,
     * "/x/a.apks:archiveTime=1000:archiveSize=20:entry=base.apk:entrySize=10:entryCrc=5:v=4"
     * always gives the same key.
     */
    public static String archiveCacheKey(File file, ZipEntry entry) throws IOException, NoSuchAlgorithmException {
        String str = file.getAbsolutePath() +
                ":archiveTime=" +
                file.lastModified() +
                ":archiveSize=" +
                file.length() +
                ":entry=" +
                entry.getName() +
                ":entrySize=" +
                entry.getSize() +
                ":entryCrc=" +
                entry.getCrc() +
                ":v=" +
                ARCHIVE_METADATA_CACHE_VERSION;
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return AndroidUtils.toHex(StreamUtils.digest(new ByteArrayInputStream(str.getBytes(StandardCharsets.UTF_8)), digest)).toLowerCase(Locale.US);
    }

    public static Handler createHandler(Looper looper) {
        // Handler.createAsync needs API 28 or higher. Its messages are not held back by
        // synchronous barriers. Older versions get a plain Handler.
        if (Build.VERSION.SDK_INT >= 28)
            return Handler.createAsync(looper);
        return new Handler(looper);
    }

    public static Intent createMultiApkIntent(ArrayList arrayList) {
        // Copies the list so later changes by the caller do not reach the intent.
        ArrayList arrayList2 = new ArrayList(arrayList);
        Intent type = new Intent("org.microg.vending.action.INSTALL_PACKAGE").setPackage("com.android.vending").setType("application/vnd.android.package-archive");
        // FLAG_GRANT_READ_URI_PERMISSION covers the intent's data and ClipData URIs
        // but not extras, so every URI is mirrored into ClipData below. An empty list gets no
        // ClipData.
        type.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putParcelableArrayListExtra("android.intent.extra.STREAM", arrayList2);
        if (!arrayList2.isEmpty()) {
            ClipData clipData = new ClipData("TAPK APK files", new String[]{"application/vnd.android.package-archive"}, new ClipData.Item((Uri) arrayList2.get(0)));
            for (int i = 1; i < arrayList2.size(); i++) {
                clipData.addItem(new ClipData.Item((Uri) arrayList2.get(i)));
            }
            type.setClipData(clipData);
        }
        return type;
    }

    /**
     * Best effort: any failure is swallowed and just leaves the cache incomplete. The key must be
     * safe to use as a file name. The JSON is written first; the icon is written only when a
     * drawable is present.
     */
    public static void saveMetadataCache(Context context, String key, v_2 chipDetail) {
        try {
            File cacheDir = new File(context.getCacheDir(), "RecentApkMetadataReader.ArchiveMeta");
            if (!cacheDir.exists())
                cacheDir.mkdirs();
            File metaFile = new File(cacheDir, key + ".json");

            JSONObject metaJson = new JSONObject();
            metaJson.put("title", chipDetail.b);
            metaJson.put("packageName", chipDetail.c);

            try (FileWriter fw = new FileWriter(metaFile)) {
                fw.write(metaJson.toString());
            }

            if (chipDetail.d != null) {
                File iconFile = getMetadataIconFile(context, key);
                AndroidUtils.saveDrawable((Drawable) chipDetail.d, iconFile);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Copies at most 100,000,000 bytes, whatever size the entry declares. Both streams are closed
     * on every path, and close failures are attached as suppressed exceptions. The target file is
     * left in place if an exception is thrown.
     */
    public static void extractBaseApk(ZipFile zipFile, ZipEntry zipEntry, long entrySize, File target) throws IOException {
        InputStream inputStream = zipFile.getInputStream(zipEntry);
        try {
            FileOutputStream output = new FileOutputStream(target);
            long size = 0, chunk;
            try {
                byte[] buffer = new byte[1024 * 1024];
                // Stops at -1. The buffer is never empty, so read never returns 0 here.
                while ((chunk = inputStream.read(buffer)) > 0) {
                    size += chunk;
                    if (size > 100000000L) throw new IllegalStateException("base APK entry is too large");
                    output.write(buffer, 0, (int) chunk);
                }
                output.close();
            } catch (Throwable e) {
                try {
                    output.close();
                } catch (Throwable th2) {
                    e.addSuppressed(th2);
                }
                throw e;
            }
            inputStream.close();

            // An entrySize of -1 means ZipEntry did not know the size, so the count check is
            // skipped.
            if (entrySize >= 0L && size != entrySize) throw new IllegalStateException("base APK entry size mismatch");
        } catch (Throwable e) {
            try {
                inputStream.close();
            } catch (Throwable th2) {
                e.addSuppressed(th2);
            }
            throw e;
        }
    }

    /**
     * Priority is: the first entry whose file name is exactly base.apk, in any folder and with
     * either separator; then the first .apk that does not look like a split; then the first .apk
     * of any kind; then null. For example, given "splits/config.en.apk" and "app.apk", "app.apk"
     * wins.
     */
    public static ZipEntry findBaseApkEntry(ZipFile zipFile) {
        ZipEntry fallback = null, found = null;
        for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
            ZipEntry zipEntry = entries.nextElement();
            if (!zipEntry.isDirectory())
                if (zipEntry.getName().toLowerCase(Locale.US).endsWith(".apk")) {
                    // 47 is '/' and 92 is '\\'. The substring after whichever of them comes last
                    // is the bare file name.
                    String baseName = zipEntry.getName(), lower = baseName.substring(Math.max(baseName.lastIndexOf(47), baseName.lastIndexOf(92)) + 1).toLowerCase(Locale.US), lower2 = zipEntry.getName().toLowerCase(Locale.US);
                    if ("base.apk".equals(lower))
                        return zipEntry;
                    if (found == null)
                        found = zipEntry;
                    if (!lower.startsWith("split_config.") && !lower.startsWith("config.") && !lower2.contains("/splits/") && !lower2.contains("\\splits\\") && fallback == null)
                        fallback = zipEntry;
                }
        }
        return fallback != null ? fallback : found;
    }

    /**
     * Returns null when the archive cannot be parsed or has no applicationInfo.
     */
    public static v_2 readArchiveMetadata(Context context, File file, ApkFileEntry apkFileEntry) {
        PackageInfo packageArchiveInfo;
        PackageManager packageManager = context.getPackageManager();

        try {
            packageArchiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
        } catch (Throwable e) {
            packageArchiveInfo = null;
        }
        if (packageArchiveInfo != null) {
            try {
                ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
                if (applicationInfo != null) {
                    // Without these paths, loadLabel and loadIcon cannot read the archive's own
                    // resources.
                    applicationInfo.sourceDir = file.getAbsolutePath();
                    applicationInfo.publicSourceDir = file.getAbsolutePath();

                    String label = String.valueOf(applicationInfo.loadLabel(packageManager));
                    String packageName = packageArchiveInfo.packageName != null ? packageArchiveInfo.packageName : "";
                    long longVersionCode = Build.VERSION.SDK_INT >= 28 ? packageArchiveInfo.getLongVersionCode() : packageArchiveInfo.versionCode;
                    String formatVersionLabel = formatVersionLabel(longVersionCode, label, packageArchiveInfo.versionName);
                    // Falls back to the picker's display name only when both the label and the
                    // version are empty.
                    return new v_2(formatVersionLabel.isEmpty() ? apkFileEntry.displayName : formatVersionLabel, packageName, applicationInfo.loadIcon(packageManager), 11, false);
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Returns null on a cache miss. A cache file that cannot be read or parsed is deleted together
     * with its icon, so the next call takes the miss path.
     */
    public static v_2 loadCachedMetadata(Context context, ApkFileEntry apkFileEntry, String key) {
        File cacheDir = new File(context.getCacheDir(), "RecentApkMetadataReader.ArchiveMeta");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        File metaFile = new File(cacheDir, ExceptionFactory.concat(key, ".json"));
        if (!metaFile.exists())
            return null;

        try {
            String line;
            StringBuilder json = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new FileReader(metaFile))) {
                while ((line = br.readLine()) != null) {
                    json.append(line);
                }
            }
            JSONObject metaJson = new JSONObject(json.toString());

            // A title missing from the JSON falls back to the display name. An empty stored title
            // stays empty.
            String title = metaJson.optString("title", apkFileEntry.displayName);
            String packageName = metaJson.optString("packageName", "");

            Drawable icon = null;
            File iconFile = getMetadataIconFile(context, key);
            if (iconFile.exists()) icon = Drawable.createFromPath(iconFile.getAbsolutePath());

            return new v_2(title, packageName, icon, 11, false);
        } catch (Exception ignored) {
            metaFile.delete();
            getMetadataIconFile(context, key).delete();
        }
        return null;
    }
    
    public static File getMetadataIconFile(Context context, String key) {
        File cacheDir = new File(context.getCacheDir(), "RecentApkMetadataReader.ArchiveMeta");
        if (!cacheDir.exists()) cacheDir.mkdirs();
        return new File(cacheDir, ExceptionFactory.concat(key, ".png"));
    }

    /**
     * Tries info.json (apkm_version 5 only), then manifest.json, then meta_v2.json, then
     * meta_v1.json. The first one that parses wins. An exception in one step is swallowed and
     * moves on to the next. The icon.png drawable, or null, is shared by all four results.
     */
    public static v_2 readBundleMetadata(ZipFile zipFile, ApkFileEntry apkFileEntry) {
        Drawable createFromStream;
        Drawable bundleIcon = null;
        ZipEntry bundleIconEntry = zipFile.getEntry("icon.png");
        if (bundleIconEntry != null && !bundleIconEntry.isDirectory())
            try {
                InputStream inputStream = zipFile.getInputStream(bundleIconEntry);
                try {
                    createFromStream = Drawable.createFromStream(inputStream, bundleIconEntry.getName());
                    inputStream.close();
                } catch (Throwable e) {
                    try {
                        inputStream.close();
                    } catch (Throwable th2) {
                        e.addSuppressed(th2);
                    }
                    throw e;
                }
                bundleIcon = createFromStream;
            } catch (Exception ignored) {
            }

        parseApkm:
        {
            ZipEntry infoEntry = zipFile.getEntry("info.json");
            if (infoEntry != null && !infoEntry.isDirectory()) {
                try {
                    InputStream inputStream = zipFile.getInputStream(infoEntry);
                    try {
                        byte[] bytes = StreamUtils.readAllBytes(inputStream);
                        JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                        int apkmVersion = json.optInt("apkm_version", -1);
                        if (apkmVersion == 5) {
                            String packageName = json.optString("pname", "");
                            String label = json.optString("app_name", apkFileEntry.displayName);
                            long longVersionCode = json.optLong("versioncode", 0L);
                            String versionLabel = formatVersionLabel(longVersionCode, label.isEmpty() ? apkFileEntry.displayName : label, json.optString("release_version", ""));
                            v_2 apkmInfo = new v_2(versionLabel, packageName, bundleIcon, 11, false);
                            inputStream.close();
                            return apkmInfo;
                        }
                        inputStream.close();
                    } catch (Throwable e) {
                        try {
                            inputStream.close();
                        } catch (Throwable th2) {
                            e.addSuppressed(th2);
                        }
                        throw e;
                    }
                } catch (Exception ignored) {
                }
            }
        }

        parseManifest:
        {
            ZipEntry manifestEntry = zipFile.getEntry("manifest.json");
            if (manifestEntry != null && !manifestEntry.isDirectory()) {
                try {
                    InputStream inputStream = zipFile.getInputStream(manifestEntry);
                    try {
                        byte[] bytes = StreamUtils.readAllBytes(inputStream);
                        JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                        String packageName = json.optString("package_name", "");
                        String label = json.optString("name", apkFileEntry.displayName);
                        String versionName = json.optString("version_name", "");
                        long longVersionCode = json.optLong("version_code", 0L);
                        // The label defaults to the display name, so this fails only when "name"
                        // is explicitly empty and no package name is given.
                        if (!packageName.isEmpty() || !label.isEmpty()) {
                            String versionLabel = formatVersionLabel(longVersionCode, label.isEmpty() ? apkFileEntry.displayName : label, versionName);
                            v_2 manifestInfo = new v_2(versionLabel, packageName, bundleIcon, 11, false);
                            inputStream.close();
                            return manifestInfo;
                        }
                        inputStream.close();
                    } catch (Throwable e) {
                        try {
                            inputStream.close();
                        } catch (Throwable th2) {
                            e.addSuppressed(th2);
                        }
                        throw e;
                    }
                } catch (Exception ignored) {
                }
            }
        }

        parseMetadataV2:
        {
            ZipEntry metaV2Entry = zipFile.getEntry("meta_v2.json");
            if (metaV2Entry != null && !metaV2Entry.isDirectory()) {
                try {
                    InputStream inputStream = zipFile.getInputStream(metaV2Entry);
                    try {
                        byte[] bytes = StreamUtils.readAllBytes(inputStream);
                        BackupMetadata metadata = BackupMetadata.parse(bytes);
                        String appName = metadata.getAppName();
                        String versionName = metadata.getVersionName();
                        String label = formatVersionLabel(metadata.getVersionCode(), appName, versionName);
                        String packageName = metadata.getPackageName();
                        v_2 backupInfo = new v_2(label, packageName != null ? packageName : "", bundleIcon, 11, false);
                        inputStream.close();
                        return backupInfo;
                    } catch (Throwable e) {
                        try {
                            inputStream.close();
                        } catch (Throwable th2) {
                            e.addSuppressed(th2);
                        }
                        throw e;
                    }
                } catch (Exception ignored) {
                }
            }
        }

        ZipEntry metaV1Entry = zipFile.getEntry("meta_v1.json");
        if (metaV1Entry != null && !metaV1Entry.isDirectory())
            try {
                InputStream inputStream = zipFile.getInputStream(metaV1Entry);
                try {
                    byte[] bytes = StreamUtils.readAllBytes(inputStream);
                    BackupMetadataV1 metadata = BackupMetadataV1.parse(bytes);
                    String appName = metadata.getAppName();
                    String versionName = metadata.getVersionName();
                    String label = formatVersionLabel(metadata.getVersionCode(), appName, versionName);
                    String packageName = metadata.getPackageName();
                    v_2 backupInfo = new v_2(label, packageName != null ? packageName : "", bundleIcon, 11, false);
                    inputStream.close();
                    return backupInfo;
                } catch (Throwable e) {
                    try {
                        inputStream.close();
                    } catch (Throwable th2) {
                        e.addSuppressed(th2);
                    }
                    throw e;
                }
            } catch (Exception ignored) {
            }
        return null;
    }

    /**
     * The version name is preferred; the version code is used only when positive. Examples:
     * ("Maps", "1.2") gives "Maps 1.2"; (42, "", null) gives "42"; (0, null, null) gives "".
     */
    public static String formatVersionLabel(long versionCode, String title, String versionName) {
        if (title == null || title.isEmpty()) {
            title = "";
        }
        if (versionName != null && !versionName.isEmpty()) {
            return (title + " " + versionName).trim();
        }
        if (versionCode > 0L) {
            return (title + " " + versionCode).trim();
        }
        return title;
    }
}
