package app.backup;

import adb.pairing.FileInfo;

/** One part of a backup (an APK of the archive, or its icon), by type and size. */
public final class BackupComponentEntity implements FileInfo {
    public String backupUri;
    public String type;
    public long size;

    @Override
    public String type() {
        return type;
    }

    @Override
    public long size() {
        return size;
    }
}
