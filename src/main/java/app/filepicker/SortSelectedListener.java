/*
 * Applies a sort chosen in the sort sheet. It normalizes the index, decodes it into sortBy and
 * sortOrder on the dialog's config, saves all three values to default SharedPreferences and
 * reloads the visible list.
 */
package app.filepicker;

import android.preference.PreferenceManager;

import androidx.recyclerview.widget.FilePickerSort;

import app.filepicker.model.FilePickerConfig;
import app.ui.dialogs.SelectionCallback;

import java.io.File;

public final class SortSelectedListener implements SelectionCallback {

    public final FilePickerDialog fragment;


    public SortSelectedListener(FilePickerDialog filePickerDialog) {
        this.fragment = filePickerDialog;
    }

    @Override
    public final void onSelected(int i) {
        // The chosen index goes through d_2.normalizeSort. That result is stored as file_picker_sort_raw,
        // which the sort dialog reads back, alongside the by and order values derived from it.
        int sort_mode = com.bumptech.glide.d_2.normalizeSort(i);
        final FilePickerDialog sortDialog = this.fragment;
        FilePickerConfig config = sortDialog.config;
        FilePickerSort sortSpec = com.bumptech.glide.d_2.decodeSort(sort_mode);
        config.sortBy = sortSpec.sortBy;
        config.sortOrder = sortSpec.sortOrder;
        // apply writes asynchronously, and the config fields are already updated in memory for the
        // reload below.
        PreferenceManager.getDefaultSharedPreferences(sortDialog.context)
                .edit()
                .putInt("file_picker_sort_raw", sort_mode)
                .putInt("file_picker_sort_by", config.sortBy)
                .putInt("file_picker_sort_order", config.sortOrder)
                .apply();


        // In APK mode scanState goes back to 0 from the 1 that a finished scan leaves, and the
        // list is loaded again. In file mode the current directory is listed again. If currentDir
        // is null in file mode, the choice is saved but nothing is redrawn.
        if (fragment.apkMarkCheckBox.isChecked()) {
            fragment.scanState = 0;
            fragment.loadApkList();
        } else {
            File dir = fragment.currentDir;
            if (dir != null) {
                fragment.navigateTo(dir, fragment.isNotRootDir(dir));
                fragment.fileAdapter.notifyDataSetChanged();
            }
        }

    }
}
