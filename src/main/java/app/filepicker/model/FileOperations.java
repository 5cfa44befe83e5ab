package app.filepicker.model;

import java.util.HashMap;

/** What is picked in the built-in picker, by path; the picker's result. */
public final class FileOperations {
    public static HashMap selectedFiles = new HashMap();

    public static void addSelection(FileEntry entry) {
        selectedFiles.put(entry.path, entry);
    }
}
