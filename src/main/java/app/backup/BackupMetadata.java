/*
 * Gson writes and reads these private fields by reflection, so the field names are the JSON keys
 * of meta_v2.json; renaming one stops existing archives from reading back. create fills the fields
 * from the installed package, and parse reads them from archive bytes for BackupRepository.index.
 */
package app.backup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * The meta_v2.json of a backup archive: the app's identity and versions at export time. Written by
 * MetadataSerializer and read back by parse.
 */
public final class BackupMetadata {
    private String packageName;
    private String appName;
    private String versionName;
    private long versionCode;
    /**
     * Integer lets the minimum SDK stay absent: create leaves it null below API 24, and Gson
     * leaves it null when a file lacks the key.
     */
    private Integer minSdkVersion;
    private Integer targetSdkVersion;
    private long exportTimestamp;
    /**
     * Set only through setTotalSize; create leaves it at 0.
     */
    private long totalSize;

    /** Reads the installed package; throws NameNotFoundException when it is not installed. */
    public static BackupMetadata create(Context context, String packageName, long timestamp) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        BackupMetadata metadata = new BackupMetadata();
        metadata.packageName = packageName;
        metadata.appName = String.valueOf(applicationInfo.loadLabel(pm));
        metadata.versionName = packageInfo.versionName;
        // API 28 and later give the full long version code; earlier releases have only the int
        // versionCode.
        metadata.versionCode = Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
        if (Build.VERSION.SDK_INT >= 24) {
            metadata.minSdkVersion = applicationInfo.minSdkVersion;
        }
        metadata.targetSdkVersion = applicationInfo.targetSdkVersion;
        metadata.exportTimestamp = timestamp;
        return metadata;
    }

    /**
     * Keys missing from the JSON keep Java defaults: 0 for the longs and null for the rest.
     */
    public static BackupMetadata parse(byte[] json) {
        return new Gson().fromJson(new String(json, StandardCharsets.UTF_8), BackupMetadata.class);
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public Integer getMinSdkVersion() {
        return minSdkVersion;
    }

    public Integer getTargetSdkVersion() {
        return targetSdkVersion;
    }

    public long getExportTimestamp() {
        return exportTimestamp;
    }
}
