package app.filepicker.model;

import android.os.Environment;

import java.io.File;

/**
 * What a FilePickerDialog offers: files (filterMode 0) or folders (1), one (selectMode 0) or many
 * (1), below rootDir, starting in startDir (defaultDir when that is not usable), with the given
 * extensions only (null: all), sorted by sortBy/sortOrder.
 */
public final class FilePickerConfig {
    public int selectMode;
    public int filterMode;
    public File rootDir = Environment.getExternalStorageDirectory();
    public File defaultDir = Environment.getExternalStorageDirectory();
    public File startDir = Environment.getExternalStorageDirectory();
    public String[] extensions;
    public String[] roots;
    public boolean showHidden;
    public int sortBy;
    public int sortOrder;
    public int maxCount;
}
