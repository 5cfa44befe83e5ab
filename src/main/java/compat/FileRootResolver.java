/*
 * Maps a content URI back to a file under one of the named base directories in roots, and rejects
 * any result whose canonical path leaves that directory.
 */
package compat;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class FileRootResolver {
    /**
     * Root name to base File; getFileForUri only reads it.
     */
    public final HashMap roots = new HashMap();
    public final String authority;

    public FileRootResolver(String str) {
        this.authority = str;
    }

    /**
     * Both paths go through FileProviderPaths.a first. The trailing "/" keeps "/data/ab" from counting
     * as inside "/data/a".
     */
    public static boolean isChildPath(String str, String str2) {
        String a = FileProviderPaths.a(str);
        String a2 = FileProviderPaths.a(str2);
        return a.equals(a2) || a.startsWith(a2 + "/");
    }

    public final File getFileForUri(Uri uri) {
        String encodedPath = uri.getEncodedPath();
        // The first path segment names the root, the rest is the path below it.
        int indexOf = encodedPath.indexOf(47, 1);
        // A path with no second '/' makes indexOf return -1, and substring then throws.
        String decode = Uri.decode(encodedPath.substring(1, indexOf));
        String decode2 = Uri.decode(encodedPath.substring(indexOf + 1));
        File file = (File) this.roots.get(decode);
        if (file == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File file2 = new File(file, decode2);
        try {
            // Canonicalising resolves '..' segments and symbolic links, so the check below sees
            // the real location rather than the literal path.
            file2 = file2.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file2);
        }
        // Example: root /data/a with path ../b canonicalises to /data/b, which fails the check and
        // throws SecurityException.
        if (isChildPath(file2.getPath(), file.getPath())) {
            return file2;
        }
        throw new SecurityException("Resolved path jumped beyond configured root");
    }
}
