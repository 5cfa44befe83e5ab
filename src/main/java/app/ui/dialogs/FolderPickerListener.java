package app.ui.dialogs;

import java.util.ArrayList;

/**
 * The fragment that opened a DirectoryPickerDialog: told the files or folders picked under the
 * dialog's tag.
 */
public interface FolderPickerListener {
    void onFilesSelected(String tag, ArrayList files);
}
