/*
 * Root-shell backend for the shell installer. It supplies the root shell as the command runner, a
 * log tag, the backend name used in error text, and the localized no-root message that install
 * throws when the runner reports it is unavailable.
 */
package app.installer.shell;

import android.content.Context;

import app.jalnorix.AndroidUtils;
import app.wireless.CommandRunner;
import app.wireless.RootShell;

import ru.jalvatra.tapk.R;

/**
 * Shell installer backend that runs Package Installer commands through a root shell.
 */
public final class RootShellInstaller extends ShellInstaller {

    public static RootShellInstaller instance;

    /**
     * Lazily creates one shared instance under the class lock. Only the first caller's context is
     * kept.
     */
    public static RootShellInstaller getInstance(Context context) {
        synchronized (RootShellInstaller.class) {
            if (instance == null) instance = new RootShellInstaller(context);
            return instance;
        }
    }

    public RootShellInstaller(Context context) {
        super(context);
    }

    @Override public final String getTag() { return "RootedSaiPi"; }

    @Override public final String getBackendName() { return "Rooted"; }

    @Override public final CommandRunner createRunner() { return RootShell.getInstance(); }

    @Override public final String getUnavailableMessage() {
        return AndroidUtils.localized(context).getString(R.string.installer_error_root_no_root);
    }
}
