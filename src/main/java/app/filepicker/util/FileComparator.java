/*
 * Comparator over FileEntry objects for sorting the picker's list; any sortBy other than 1 or 2
 * falls back to the case-insensitive name order.
 */
package app.filepicker.util;

import java.util.Comparator;

import app.filepicker.model.FileEntry;
import app.filepicker.model.FilePickerConfig;

/**
 * Folders before files, then by the config's sortBy (0 name, label first; 1 date; 2 size);
 * direction -1 reverses the order.
 */
public final class FileComparator implements Comparator {
    public final FilePickerConfig config;
    public final int direction;

    public FileComparator(FilePickerConfig config, int direction) {
        this.config = config;
        this.direction = direction;
    }

    @Override
    public int compare(Object first, Object second) {
        FileEntry a = (FileEntry) first;
        FileEntry b = (FileEntry) second;
        // This return is not multiplied by direction, so folders stay ahead of files in both
        // ascending and descending order.
        if (a.directory != b.directory) return a.directory ? -1 : 1;
        int result;
        if (config.sortBy == 1) result = Long.compare(a.lastModified, b.lastModified);
        else if (config.sortBy == 2) result = Long.compare(a.size, b.size);
        else result = label(a).compareToIgnoreCase(label(b));
        // Example: with direction -1, sizes 100 and 200 give a negative compare result that
        // becomes positive, so the bigger file sorts first.
        return result * direction;
    }

    private static String label(FileEntry entry) {
        return entry.displayName != null ? entry.displayName : entry.name;
    }
}
