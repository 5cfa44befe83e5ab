/*
 * Handles the picker's buttons, with action choosing the behaviour: listing storage roots,
 * confirming, cancelling, toggling the APK checkbox, switching compact mode or opening the sort
 * chooser. Each branch reads and changes fields of the shared FilePickerDialog, then asks it to
 * rebuild an adapter, finish or show a sheet. Compact mode and the sort choice go through default
 * SharedPreferences, so they persist beyond this dialog.
 */
package app.filepicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.material.checkbox.MaterialCheckBox;

import app.filepicker.model.FileEntry;
import app.filepicker.model.FileOperations;
import app.filepicker.model.FilePickerConfig;
import app.ui.dialogs.DialogItem;

import java.io.File;
import java.util.ArrayList;

import ru.jalvatra.tapk.R;

public final class FilePickerClickListener implements View.OnClickListener {

    /**
     * 0 lists roots, 1 confirms, 2 cancels, 3 toggles the APK checkbox, 4 switches compact mode,
     * and any other value opens the sort sheet.
     */
    public final int action;
    public final FilePickerDialog fragment;


    public FilePickerClickListener(FilePickerDialog filePickerDialog, int i) {
        this.action = i;
        this.fragment = filePickerDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                final FilePickerDialog dialogRoots = this.fragment;
                final Context context = dialogRoots.context;
                final ArrayList filesRoot = dialogRoots.files;
                // The current listing is replaced by one directory entry per storage root.
                filesRoot.clear();
                int rootCount = dialogRoots.storageRoots.size();
                String[] rootsArray = new String[rootCount];

                for (int i = 0; i < rootCount; i++) {
                    String path = (String) dialogRoots.storageRoots.get(i);
                    // A root is labelled internal only if its path, with every "/storage/"
                    // removed, equals "emulated/0" ignoring case. For example
                    // "/storage/emulated/0" becomes "emulated/0" and is internal, while
                    // "/storage/sdcard1" becomes "sdcard1" and is external.
                    String displayName = path.replace("/storage/", "").equalsIgnoreCase("emulated/0")
                            ? context.getString(R.string.internal_storage)
                            : context.getString(R.string.external_storage);
                    FileEntry item = new FileEntry();
                    item.path = path;
                    item.name = displayName;
                    item.directory = true;
                    rootsArray[i] = path;
                    filesRoot.add(item);
                }
                // selectMode and roots are written to config before setupFileAdapter is called.
                dialogRoots.config.selectMode = 0;
                dialogRoots.config.roots = rootsArray;
                dialogRoots.setupFileAdapter();
                dialogRoots.updateCompactIconVisibility();
                return;

            case 1:
                final FilePickerDialog dialogSelect = this.fragment;
                FilePickerConfig config = dialogSelect.config;

                // In selectMode 0 with filterMode 1 or 2, the directory being viewed is itself
                // added as a selection, built from the live File. currentDir must be non-null on
                // this path.
                if (config.selectMode == 0) {
                    int selectionType = config.filterMode;
                    if (selectionType == 1 || selectionType == 2) {
                        FileEntry rootItem = new FileEntry();
                        rootItem.name = dialogSelect.currentDir.getName();
                        rootItem.directory = dialogSelect.currentDir.isDirectory();
                        rootItem.path = dialogSelect.currentDir.getAbsolutePath();
                        rootItem.lastModified = dialogSelect.currentDir.lastModified();
                        rootItem.size = dialogSelect.currentDir.length();
                        FileOperations.addSelection(rootItem);
                    }
                }
                // Reached in every case, including when nothing was added to the selection.
                dialogSelect.finishWithResult(true);
                return;

            case 2:
                final FilePickerDialog dialogCancel = this.fragment;
                // The result is reported as not confirmed before the dialog is cancelled.
                dialogCancel.finishWithResult(false);
                dialogCancel.cancel();
                return;

            case 3:
                final FilePickerDialog dialogAnalyze = this.fragment;
                MaterialCheckBox checkBox = dialogAnalyze.apkMarkCheckBox;
                checkBox.setChecked(!checkBox.isChecked());
                return;

            case 4:
                final FilePickerDialog dialogCompact = this.fragment;
                // The new mode is saved under file_picker_compact_mode before the list is rebuilt.
                dialogCompact.compactMode = !dialogCompact.compactMode;
                PreferenceManager.getDefaultSharedPreferences(dialogCompact.context)
                        .edit()
                        .putBoolean("file_picker_compact_mode", dialogCompact.compactMode)
                        .apply();
                dialogCompact.setupFileList();
                // The colour from e_2.resolveThemeColor with R.attr.specialColor and
                // R.color.coolBlue is turned into a contrast colour. That colour is used for the
                // compact icon's background, drawn according to compactMode.
                int accentColor = com.bumptech.glide.e_2.resolveThemeColor(dialogCompact.getContext(), R.attr.specialColor, R.color.coolBlue);
                int contrastColor = FilePickerDialog.contrastColor(accentColor);
                dialogCompact.compactIcon.setSelected(dialogCompact.compactMode);
                dialogCompact.applyRoundedBackground(dialogCompact.compactIcon, contrastColor, dialogCompact.compactMode);
                // In file mode the current directory is listed again. In APK mode the entries
                // already shown are reused, with no rescan.
                if (!dialogCompact.apkMarkCheckBox.isChecked()) {
                	File file = dialogCompact.currentDir;
                	if (file != null) {
                        dialogCompact.navigateTo(file, dialogCompact.isNotRootDir(file));
                    }
                    dialogCompact.setupFileAdapter();
                } else if (dialogCompact.apkAdapter != null) {
                    // setupApkAdapter receives a new list object holding the same entries, not
                    // apkAdapter.items itself.
                    ArrayList apkList = new ArrayList();
                    for (int i = 0; i < dialogCompact.apkAdapter.items.size(); i++) {
                        apkList.add((FileEntry) dialogCompact.apkAdapter.items.get(i));
                    }
                    dialogCompact.setupApkAdapter(apkList);
                }
                return;

            default:
                final FilePickerDialog dialogSort = this.fragment;
                // Builds one DialogItem per entry of file_picker_sort_variants, each carrying its
                // array index, and shows a single-choice sheet whose choice goes to
                // SortSelectedListener.
                final Resources resources = dialogSort.getContext().getResources();
                final String[] array = resources.getStringArray(R.array.file_picker_sort_variants);
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(dialogSort.context);
                // The stored sort value defaults to 3 and is passed through d_2.normalizeSort before it is
                // preselected in the dialog.
                int sort_raw = com.bumptech.glide.d_2.normalizeSort(preferences.getInt("file_picker_sort_raw", 0x3));
                final Context context2 = dialogSort.getContext();
                final CharSequence text = dialogSort.getContext().getText(R.string.sort_files);
                ArrayList _items = new ArrayList();

                int i2 = 0;
                while (true) {
                    if (i2 >= array.length) {
                        break;
                    }
                    _items.add(new DialogItem(array[i2], null, i2, true, true, null));
                    i2 = i2 + 1;
                }

                // sort_raw is the choice preselected in the sheet.
                com.bumptech.glide.e_2.showSingleChoiceSheet(context2, text, null, _items, sort_raw, new SortSelectedListener(dialogSort));
        }
    }
}
