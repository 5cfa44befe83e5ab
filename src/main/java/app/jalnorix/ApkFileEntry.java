package app.jalnorix;

import java.io.File;

/** An APK or split-APK archive found on the storage, for the recent-files list. */
public final class ApkFileEntry {
    public final File file;
    public final String displayName;
    public final long lastModified;
    public final long size;

    public ApkFileEntry(File file, String displayName, long lastModified, long size) {
        this.file = file;
        this.displayName = displayName;
        this.lastModified = lastModified;
        this.size = size;
    }
}
