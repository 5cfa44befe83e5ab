package app.source;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The parts chosen for one install: a plain APK file, or the named entries of an .apks, .xapk,
 * .apkm or .zip archive.
 */
public final class ApkSource {
    public final File file;
    /**
     * Entry names inside the archive, or the paths of APK files picked together with file; null
     * when the file itself is the only part.
     */
    public final List<String> entries;
    private ZipFile zip;

    public ApkSource(File file, List<String> entries) {
        this.file = file;
        this.entries = entries;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public String getSourceName() {
        return file.getName();
    }

    public int getCount() {
        return entries == null ? 1 : entries.size();
    }

    public String getName(int index) {
        if (entries == null) return file.getName();
        String name = entries.get(index);
        return name.substring(name.lastIndexOf('/') + 1);
    }

    public long getSize(int index) throws IOException {
        return entries == null ? file.length() : isSet() ? new File(entries.get(index)).length() : entry(index).getSize();
    }

    public InputStream openInputStream(int index) throws IOException {
        if (entries == null) return new FileInputStream(file);
        if (isSet()) return new FileInputStream(entries.get(index));
        // entry() opens the archive, so it runs before zip is read.
        ZipEntry entry = entry(index);
        return zip.getInputStream(entry);
    }

    /** An APK file holds no parts of its own: with entries, it is one of a set of APK files. */
    private boolean isSet() {
        return file.getName().toLowerCase(Locale.ROOT).endsWith(".apk");
    }

    private ZipEntry entry(int index) throws IOException {
        if (zip == null) zip = new ZipFile(file);
        ZipEntry entry = zip.getEntry(entries.get(index));
        if (entry == null) throw new IOException("No " + entries.get(index) + " in " + file.getName());
        return entry;
    }

    public void close() throws IOException {
        if (zip != null) zip.close();
        zip = null;
    }
}
