/*
 * Routes taps on the per-app header's buttons by mode. The context and package name are read from
 * the holder's owner at tap time, so the listener follows whichever app the holder shows then.
 * Mode 4 opens the backup export sheet and mode 5 starts a restore; any other mode does nothing.
 */
package app.installer.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import adb.pairing.MediaMetadata;
import backupexport.BackupExportSheet;

import ru.jalvatra.tapk.ui.activities.info.CertificateActivity;
import ru.jalvatra.tapk.ui.activities.info.IntentsActivity;
import ru.jalvatra.tapk.ui.activities.info.PermissionsActivity;
import ru.jalvatra.tapk.ui.activities.info.ServicesActivity;

/**
 * The buttons of the per-app header. Modes 0-3 open the permissions, components, certificate and
 * intents screens for the app the header shows.
 */
public final class AppDetailsClickListener implements View.OnClickListener {
    public final AppDetailsViewHolder holder;
    public final int mode;

    public AppDetailsClickListener(AppDetailsViewHolder holder, int mode) {
        this.holder = holder;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        // Read on each click rather than stored, so a holder rebound to another app opens screens
        // for its new app.
        Context context = holder.owner.context;
        String packageName = holder.owner.data.app.appInfo.packageName;
        switch (mode) {
            case 0:
                // The permissions screen alone reads its package from "extra_package_name".
                context.startActivity(new Intent(context, PermissionsActivity.class).putExtra("extra_package_name", packageName));
                break;
            case 1:
                context.startActivity(new Intent(context, ServicesActivity.class).putExtra("package_name", packageName));
                break;
            case 2:
                context.startActivity(new Intent(context, CertificateActivity.class).putExtra("package_name", packageName));
                break;
            case 3:
                context.startActivity(new Intent(context, IntentsActivity.class).putExtra("package_name", packageName));
                break;
            case 4:
                // Showing the sheet through the host fragment's child manager ties it to that
                // fragment instead of to the activity.
                BackupExportSheet.newInstance(packageName).show(holder.owner.host.getChildFragmentManager(), null);
                break;
            case 5:
                // Restores the newest backup; the list holds them newest first.
                if (!holder.owner.data.apks.isEmpty()) {
                    // With an empty backup list the tap does nothing, since there is no backup to
                    // restore.
                    BackupDetailsViewHolder.restore(holder.owner, (MediaMetadata) holder.owner.data.apks.get(0));
                }
                break;
        }
    }
}
