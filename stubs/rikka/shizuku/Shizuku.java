// Stand-in for the Shizuku client library (rikka.shizuku.Shizuku). The Shizuku service is a
// separate app that lends its shell to others; with none on this machine no binder is ever
// received, so the checks answer as on a phone where Shizuku is not running. A run that sets the
// system property "tapk.shizuku.path" to a folder of the phone's tools (stubs/root) stands for a
// running, allowed service: newProcess then runs the command locally, that folder first on PATH.
package rikka.shizuku;

import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;

public final class Shizuku {
    private Shizuku() {
    }

    /** True once the Shizuku service's binder has been received and is alive. */
    public static boolean pingBinder() {
        return System.getProperty("tapk.shizuku.path") != null;
    }

    /** True when the running service predates API 11. */
    public static boolean isPreV11() {
        return false;
    }

    /** The service's API version; it needs a binder. */
    public static int getVersion() {
        if (!pingBinder()) throw new IllegalStateException("binder haven't been received");
        return 13;
    }

    /** Whether this app may use the service; it needs a binder. */
    public static int checkSelfPermission() {
        if (!pingBinder()) throw new IllegalStateException("binder haven't been received");
        return PackageManager.PERMISSION_GRANTED;
    }

    /** Starts a process with the service's (shell) rights; it needs a binder. */
    public static Process newProcess(String[] cmd, String[] env, String dir) throws IOException {
        if (!pingBinder()) throw new IllegalStateException("binder haven't been received");
        ProcessBuilder builder = new ProcessBuilder(cmd);
        if (dir != null) builder.directory(new File(dir));
        builder.environment().put("PATH", System.getProperty("tapk.shizuku.path") + File.pathSeparator + System.getenv("PATH"));
        return builder.start();
    }
}
