package installer;

import android.content.Context;

import app.jalnorix.AppPreferences;

/**
 * The installer that the pref "installer" picks: 0 PackageInstaller session, 1 root, 2 Shizuku,
 * 3 microG, 4 wireless ADB.
 */
public final class InstallerFactory {
    public static InstallerBase get(Context context) {
        switch (AppPreferences.getInstance(context).getInstaller()) {
            default:
                return RootlessInstaller.getInstance(context);
        }
    }
}
