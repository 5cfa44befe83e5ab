// Smallest declaration of a library internal (androidx.core FileProvider's private
// removeTrailingSlash) that the merged library code in compat.FileRootResolver calls; nothing in
// the app uses that class.
package compat;

public final class FileProviderPaths {
    private FileProviderPaths() {
    }

    /** The path without one trailing "/". */
    public static String a(String path) {
        return path.length() > 0 && path.charAt(path.length() - 1) == '/' ? path.substring(0, path.length() - 1) : path;
    }
}
