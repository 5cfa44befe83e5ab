/*
 * Routes one broadcast to one of several UI or installer targets, picked by the mode given at
 * construction, with the target object cast to the type that mode expects. Mode 0 drives the
 * progress bar of an AppDetailsViewHolder. Mode 1 matches a package-added broadcast to a running
 * ShellInstaller and releases its latch. Modes 2 to 4 forward to other targets, and every other
 * mode goes to BackupInfo. Each instance serves exactly one mode and target pair, so a wrong
 * pairing fails with a ClassCastException on the first broadcast.
 */
package app.installer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import app.jalnorix.AndroidUtils;
import app.installer.shell.ShellInstaller;
import app.settings.WirelessAdbFragment;
import backup.BackupInfo;

import java.util.Objects;

import java.util.concurrent.CountDownLatch;

public final class ActionReceiver extends BroadcastReceiver {

    /**
     * Selects the branch in onReceive and the type that target is cast to; values other than 0 to
     * 4 (including negatives) fall to the BackupInfo branch.
     */
    public final int mode;
    public final Object target;

    public ActionReceiver(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (mode) {
            case 0:
                AppDetailsViewHolder appDetailsViewHolder = (AppDetailsViewHolder) target;
                // A missing extra reads as 0, which shows the container at 0 progress. For
                // example, 42 shows the container with the bar at 42, while 99 or more hides it.
                int visibility = intent.getIntExtra("visibility", 0);
                if (visibility < 99) {
                    appDetailsViewHolder.progressContainer.setVisibility(View.VISIBLE);
                    appDetailsViewHolder.progressBar.setProgress(visibility);
                } else appDetailsViewHolder.progressContainer.setVisibility(View.GONE);
                break;
            case 1:
                ShellInstaller shellInstaller = (ShellInstaller) target;
                // Broadcasts that arrive while the installer is not running are ignored, so a
                // stale registration cannot touch installer state.
                if (!shellInstaller.running.get()) {
                    return;
                }
                final Uri data = intent.getData();
                // For a package URI such as "package:com.example.app", the scheme-specific part is
                // the bare package name "com.example.app".
                final String packageName = data != null ? data.getSchemeSpecificPart() : null;
                if (packageName == null || packageName.isEmpty()) {
                    return;
                }
                // A known installId must equal the package name exactly. Without one, the package
                // is accepted only when its recorded installer equals installPath, where null
                // matches null.
                if (shellInstaller.installId != null) {
                    if (!shellInstaller.installId.equals(packageName)) {
                        return;
                    }
                } else {
                    try {
                        String installerPackage = AndroidUtils.localized(shellInstaller.context)
                                .getPackageManager()
                                .getInstallerPackageName(packageName);
                        if (!(shellInstaller.installPath == null ? installerPackage == null : shellInstaller.installPath.equals(installerPackage))) {
                            return;
                        }
                    } catch (Exception error) {
                        Log.w(shellInstaller.getTag(), "Unable to correlate package-added broadcast", error);
                        return;
                    }
                }
                // The package name is stored before the latch is counted down, so code waiting on
                // readyLatch sees it once released.
                shellInstaller.installerPackage = packageName;
                final CountDownLatch latch = shellInstaller.readyLatch;
                // readyLatch may be null, in which case only installerPackage is updated.
                if (latch != null) {
                    latch.countDown();
                }
                break;
            case 2:
                com.bumptech.glide.manager.u_2 requestManager = (com.bumptech.glide.manager.u_2) target;
                com.bumptech.glide.manager.u_2.g.execute(new com.bumptech.glide.manager.t_2(requestManager,2));
                break;
            case 3:
                ((androidx.recyclerview.widget.v_2)target).v();
                break;
            case 4:
                String status = intent.getStringExtra("status");
                WirelessAdbFragment wirelessAdbFragment = (WirelessAdbFragment) target;
                // The status extra is passed through as is and may be null when the intent lacks
                // it.
                wirelessAdbFragment.handlePairingStatus(context, status);
                break;
            default:
                BackupInfo backupInfo = (BackupInfo) target;
                // Throws NullPointerException when the intent carries no data URI; otherwise
                // passes the bare package name.
                backupInfo.onPackageBroadcast(Objects.requireNonNull(intent.getData()).getSchemeSpecificPart());
                break;
        }
    }
}
