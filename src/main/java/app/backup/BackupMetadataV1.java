/*
 * Older archive metadata: Gson maps these private field names to meta_v1.json keys. create copies
 * them from an AppInfo, and parse reads them back, which BackupRepository.index does when an
 * archive has no meta_v2.json. There are no SDK levels or total size.
 */
package app.backup;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import apps.AppInfo;

/** The older meta_v1.json of a backup archive, built from the backed-up app alone. */
public final class BackupMetadataV1 {
    private String packageName;
    private String appName;
    private String versionName;
    private long versionCode;
    private long exportTimestamp;

    public static BackupMetadataV1 create(AppInfo app, long timestamp) {
        BackupMetadataV1 metadata = new BackupMetadataV1();
        metadata.packageName = app.packageName;
        metadata.appName = app.name;
        metadata.versionName = app.versionName;
        metadata.versionCode = app.versionCode;
        metadata.exportTimestamp = timestamp;
        return metadata;
    }

    /**
     * Keys absent from the JSON leave 0 or null.
     */
    public static BackupMetadataV1 parse(byte[] json) {
        return new Gson().fromJson(new String(json, StandardCharsets.UTF_8), BackupMetadataV1.class);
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

    public long getExportTimestamp() {
        return exportTimestamp;
    }
}
