/*
 * Returns the install back end chosen in the app's preferences. Each back end is fetched through
 * its own getInstance, so repeated calls with the same setting return that back end's single
 * instance.
 */
package installer;

import android.content.Context;

import adb.security.WirelessAdbFeature;

import app.installer.SaiPiInstaller;
import app.installer.shell.RootShellInstaller;
import app.installer.shell.ShizukuInstaller;
import app.jalnorix.AppPreferences;

/**
 * The installer that the pref "installer" picks: 0 PackageInstaller session, 1 root, 2 Shizuku,
 * 3 microG, 4 wireless ADB.
 */
public final class InstallerFactory {
    public static InstallerBase get(Context context) {
        // Any value other than 1 to 4, including an unset or unexpected one, falls through to the
        // PackageInstaller session back end.
        switch (AppPreferences.getInstance(context).getInstaller()) {
            case 1:
                return RootShellInstaller.getInstance(context);
            case 2:
                return ShizukuInstaller.getInstance(context);
            case 3:
                return SaiPiInstaller.getInstance(context);
            case 4:
                return WirelessAdbFeature.getInstance(context);
            default:
                return RootlessInstaller.getInstance(context);
        }
    }
}
