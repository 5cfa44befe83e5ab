package app.filepicker.model;

/** One row of the built-in picker: a file or folder, with the label read from an APK if any. */
public final class FileEntry {
    public String name;
    public String path;
    public boolean directory;
    public long lastModified;
    public long size;
    public String displayName;
}
