/*
 * Handles clicks on the backup export sheet, and the action value picks what a click does: 0
 * starts the export, 1 dismisses the sheet, and any other value opens a single-choice picker for
 * the export format. Starting the export may first ask for the notification permission, and the
 * launcher's result then reaches proceed on the same sheet. The picked format goes back through
 * ExportFormatCallback, which writes the view model's exportFormat that this picker reads to
 * preselect a row.
 */
package app.ui.dialogs;

import android.content.Context;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;

import backup.BackupViewModel;
import backupexport.BackupExportSheet;

import ru.jalvatra.tapk.R;

public final class BackupOptionClickListener implements View.OnClickListener {
    public final int action;
    public final BackupExportSheet fragment;

    public BackupOptionClickListener(BackupExportSheet fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices go
                // straight to proceed; a check result other than 0 (PERMISSION_GRANTED) means it
                // is not granted yet.
                if (Build.VERSION.SDK_INT >= 33 && androidx.core.content.ContextCompat.checkSelfPermission(this.fragment.requireContext(), "android.permission.POST_NOTIFICATIONS") != 0) {
                    this.fragment.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                    return;
                } else {
                    this.fragment.proceed();
                    return;
                }
            case 1:
                this.fragment.dismiss();
                return;
            default:
                BackupExportSheet fragment = this.fragment;
                Context requireContext = fragment.requireContext();
                String string = fragment.getString(R.string.backup_export_format);
                ArrayList arrayList = new ArrayList();
                arrayList.add(new DialogItem(fragment.getString(R.string.backup_export_format_xapk), fragment.getString(R.string.backup_export_format_xapk_desc), 0, true, true, null));
                arrayList.add(new DialogItem(fragment.getString(R.string.backup_export_format_apks), fragment.getString(R.string.backup_export_format_apks_desc), 1, true, true, null));
                BackupViewModel viewModel = fragment.viewModel;
                // Only the APK row takes its fifth argument from isApkAvailable, where the XAPK
                // and APKS rows pass true, so this is the one row whose flag depends on the app.
                arrayList.add(new DialogItem(fragment.getString(R.string.backup_export_format_apk), fragment.getString(R.string.backup_export_format_apk_desc), 2, true, viewModel.isApkAvailable(), null));
                String format = viewModel.exportFormat.getValue();
                // The preselected index maps the stored format back to the row ids: "apks" gives
                // 1, "apk" gives 2, and anything else, null included, gives 0, the XAPK row.
                com.bumptech.glide.e_2.showSingleChoiceSheet(requireContext, string, null, arrayList, "apks".equals(format) ? 1 : "apk".equals(format) ? 2 : 0, new ExportFormatCallback(fragment));
                return;
        }
    }
}
