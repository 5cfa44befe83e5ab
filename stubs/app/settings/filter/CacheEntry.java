// Smallest declaration of a library internal (Glide's DiskLruCache.Entry) that the merged library
// code in app.settings.filter.FilterState (its editor role) compiles against; the app's own jobs
// never run that role.
package app.settings.filter;

import java.io.File;

public class CacheEntry {
    public boolean readable;
    public Object currentEditor;
    public File[] dirtyFiles = new File[0];
}
