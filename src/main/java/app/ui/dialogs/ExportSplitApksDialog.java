/*
 * Confirms and starts an XAPK batch backup. proceed, reached after the notification step, hands
 * the package filter to export. export builds one BackupConfig per matching installed app and
 * starts BackupService2 with the batch id that runBatch returns.
 */
package app.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import backup.AppDetailsItem;
import backup.BackupInfo;
import config.BackupConfig;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.backup2.impl.BackupService2;

/**
 * Backs up several apps as XAPK: the packages of the "packages" argument, or without it every
 * installed app made of split APKs. Its OK asks for notifications first (the grant dialog's
 * DialogShowListener 0), as the batch reports through the service's notification.
 */
public class ExportSplitApksDialog extends InstallSession {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null list, from missing arguments or a missing key, means every split app. Otherwise
        // the message states how many packages were picked.
        ArrayList<String> packages = getArguments() == null ? null : getArguments().getStringArrayList("packages");
        String message = packages == null
                ? getString(R.string.backup_export_all_split_apks_prompt)
                : getResources().getQuantityString(R.plurals.backup_export_selected_prompt, packages.size(), packages.size());
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.backup_export_all_split_apks)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.backup_do_backup, null)
                .create();
        dialog.setOnShowListener(new DialogShowListener(this, dialog, 0));
        return dialog;
    }

    @Override
    public void proceed() {
        // The application context is passed because the posted work runs after this dialog is
        // dismissed.
        export(requireContext().getApplicationContext(), getArguments() == null ? null : getArguments().getStringArrayList("packages"));
        super.proceed();
    }

    public static void export(Context context, List<String> packages) {
        BackupInfo info = BackupInfo.getInstance(context);
        // Loading and filtering run on the handler's thread, not the caller's, so export returns
        // at once.
        info.handler.post(() -> {
            info.ensureLoaded();
            ArrayList<BackupConfig> configs = new ArrayList<>();
            for (AppDetailsItem item : info.details.values()) {
                // With packages null, only split apps qualify. With a list such as [com.a], only
                // com.a qualifies, split or not. In either case the app must be installed.
                boolean wanted = packages == null ? item.split : packages.contains(item.app.packageName);
                if (wanted && item.installed) {
                    configs.add(new BackupConfig(item.app, "xapk"));
                }
            }
            // When nothing matches, no batch is created and the service is not started.
            if (configs.isEmpty()) return;
            String id = info.core.taskManager.runBatch(configs);
            BackupService2.start(context, id);
        });
    }
}
