package backup;

import java.io.File;

/** One file of a backup archive: its source, its entry name, and its split id ("base" for the base APK, null for other files). */
public final class ApkEntry {
    public final File file;
    public final String name;
    public final String id;

    public ApkEntry(File file, String name, String id) {
        this.file = file;
        this.name = name;
        this.id = id;
    }
}
