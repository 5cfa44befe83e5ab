// Smallest declaration of a library internal (Glide's DiskLruCache) that the merged library code
// in app.settings.filter.FilterState (its editor role) compiles against; the app's own jobs never
// run that role.
package app.settings.filter;

import java.io.File;
import java.io.IOException;

public class DiskCache {
    public int valueCount;
    public File directory;

    public static void completeEdit(DiskCache cache, Object editor, boolean success) throws IOException {
    }
}
