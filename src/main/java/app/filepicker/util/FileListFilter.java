package app.filepicker.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

import app.filepicker.model.FilePickerConfig;

/**
 * What a folder of the picker lists: its folders, and in file mode (filterMode 0) the files with
 * one of the config's extensions (all files when it has none); hidden ones only when asked.
 */
public final class FileListFilter implements FileFilter {
    public final FilePickerConfig config;

    public FileListFilter(FilePickerConfig config) {
        this.config = config;
    }

    @Override
    public boolean accept(File file) {
        if (!config.showHidden && file.getName().startsWith(".")) return false;
        if (file.isDirectory()) return file.canRead();
        if (config.filterMode == 1) return false;
        if (config.extensions == null) return true;
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : config.extensions) {
            if (name.endsWith("." + extension.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }
}
