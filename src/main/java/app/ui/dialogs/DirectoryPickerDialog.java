package app.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.filepicker.FilePickerDialog;
import app.filepicker.model.FilePickerConfig;
import app.listeners.MultiCallback;
import ru.jalvatra.tapk.R;

/**
 * Picks files or folders and hands them to the listener under the request key. It hosts the
 * built-in picker (FilePickerDialog); the listener passes the result on to the fragment (or
 * activity) that opened it, as a FolderPickerListener.
 */
public class DirectoryPickerDialog extends DialogFragment {
    public String requestKey;
    public Listener listener;
    public String title;
    public FilePickerConfig config;

    public interface Listener {
        void onPicked(String requestKey, List<File> files);
    }

    public static DirectoryPickerDialog newInstance(String requestKey, String title, FilePickerConfig config) {
        DirectoryPickerDialog dialog = new DirectoryPickerDialog();
        dialog.requestKey = requestKey;
        dialog.title = title;
        dialog.config = config;
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Object host = getParentFragment() != null ? getParentFragment() : context;
        if (host instanceof FolderPickerListener) {
            listener = (key, files) -> ((FolderPickerListener) host).onFilesSelected(key, new ArrayList(files));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FilePickerDialog dialog = new FilePickerDialog(requireContext(), config, R.style.AppTheme);
        dialog.customTitle = title;
        dialog.callback = new MultiCallback(0, this);
        return dialog;
    }
}
