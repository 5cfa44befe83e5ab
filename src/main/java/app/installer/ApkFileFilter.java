package app.installer;

import java.io.File;
import java.io.FileFilter;

/** The .apk files of a staging folder. */
public final class ApkFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".apk");
    }
}
