/*
 * Shizuku backend for the shell installer. Commands run through one shared ShizukuRunner, and the
 * backend reports itself enabled regardless of the install source preference that the base check
 * reads.
 */
package app.installer.shell;

import android.content.Context;

import app.jalnorix.AndroidUtils;
import app.wireless.CommandRunner;
import app.wireless.ShizukuRunner;

import ru.jalvatra.tapk.R;

/**
 * Shell installer backend that runs Package Installer commands through Shizuku.
 */
public final class ShizukuInstaller extends ShellInstaller {

    public static ShizukuInstaller instance;

    /**
     * Lazily creates one shared instance under the class lock. Later calls ignore their context.
     */
    public static ShizukuInstaller getInstance(Context context) {
        synchronized (ShizukuInstaller.class) {
            if (instance == null)
                instance = new ShizukuInstaller(context);
            return instance;
        }
    }

    public ShizukuInstaller(Context context) {
        super(context);
    }

    @Override
    public final String getTag() {
        return "ShizukuSaiPi";
    }

    @Override
    public final String getBackendName() {
        return "Shizuku";
    }

    @Override
    public final CommandRunner createRunner() {
        // Shares a single ShizukuRunner through its static instance field, created on first use
        // under the ShizukuRunner class lock. This way the availability check in install and
        // session creation get the same runner object.
        synchronized (ShizukuRunner.class) {
            ShizukuRunner runner = ShizukuRunner.instance;
            if (runner == null) {
                runner = new ShizukuRunner();
                ShizukuRunner.instance = runner;
            }
            return runner;
        }
    }

    @Override
    public final String getUnavailableMessage() {
        return AndroidUtils.localized(context).getString(R.string.installer_error_shizuku_unavailable);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
