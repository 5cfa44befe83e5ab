package app.ui.dialogs;

import java.io.File;
import java.util.List;

/**
 * Picks files or folders and hands them to the listener under the request key.
 */
public class DirectoryPickerDialog {
    public String requestKey;
    public Listener listener;

    public interface Listener {
        void onPicked(String requestKey, List<File> files);
    }
}
