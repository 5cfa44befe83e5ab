/*
 * Receives two results for the backup export sheet: the row the user picks in the export-format
 * picker, and the answer to the notification permission request. A picked row becomes a format
 * string, which is checked against what the app can export. It is then saved under a preference
 * key chosen by whether the app is split, and finally written to the view model's exportFormat.
 */
package app.ui.dialogs;

import androidx.activity.result.ActivityResultCallback;

import app.jalnorix.AppPreferences;
import backup.BackupViewModel;
import backupexport.BackupExportSheet;

public final class ExportFormatCallback implements ActivityResultCallback<Boolean>, SelectionCallback {
    public final BackupExportSheet fragment;

    public ExportFormatCallback(BackupExportSheet fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Boolean granted) {
        // The grant result is not checked, so proceed runs whether or not the permission was
        // given.
        this.fragment.proceed();
    }

    @Override
    public final void onSelected(int position) {
        boolean available;
        BackupViewModel viewModel = this.fragment.viewModel;
        // Row 1 maps to "apks", row 2 to "apk", and any other position, 0 included, to "xapk";
        // these match the row ids built in BackupOptionClickListener.
        String format = position != 1 ? position != 2 ? "xapk" : "apk" : "apks";
        AppPreferences preferences = viewModel.preferences;
        if ("xapk".equals(format) || "apks".equals(format) || "apk".equals(format)) {
            int formatIndex;
            // This index order differs from the picker rows: "apk" is 0 here, although it is row 2
            // in the picker.
            switch (format) {
                case "apk":
                    formatIndex = 0;
                    break;
                case "apks":
                    formatIndex = 1;
                    break;
                case "xapk":
                    formatIndex = 2;
                    break;
                default:
                    formatIndex = -1;
                    break;
            }
            // Only the plain APK depends on isApkAvailable, while APKS and XAPK are always
            // allowed; when the result is false, nothing is saved and exportFormat keeps its
            // previous value.
            switch (formatIndex) {
                case 0:
                    available = viewModel.isApkAvailable();
                    break;
                case 1:
                case 2:
                    available = true;
                    break;
                default:
                    available = false;
                    break;
            }
            if (available) {
                if (viewModel.appInfo.split) {
                    // Split apps use their own key, which stores "apks" as is and any other choice
                    // as "xapk"; picking row 0, for example, stores "xapk".
                    preferences.preferences.edit().putString("backup_split_export_format", "apks".equals(format) ? format : "xapk").apply();
                } else {
                    String storedFormat;
                    if ("xapk".equals(format) || "apks".equals(format) || "apk".equals(format)) {
                        storedFormat = format;
                    } else {
                        storedFormat = "apk";
                    }
                    preferences.preferences.edit().putString("backup_single_export_format", storedFormat).apply();
                }
                // The picker reads this value the next time it opens, to preselect a row.
                viewModel.exportFormat.setValue(format);
            }
        }
    }
}
