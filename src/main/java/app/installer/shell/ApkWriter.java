/*
 * Streams one APK into an already open pm install session by running pm install-write with the
 * stream as the command's input. It closes the stream whether or not the write succeeds. The
 * runner and session id are fixed at construction and are also read later to commit or abandon the
 * same session.
 */
package app.installer.shell;

import app.wireless.CommandRunner;
import app.wireless.ShellCommand;
import app.wireless.ShellCommandResult;

import java.io.InputStream;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * Writes one APK stream into an already created Package Installer session.
 */
public final class ApkWriter {
    /**
     * Captures the first run of digits. The session parser in ShellInstaller uses it to pull the
     * session id out of install-create output.
     */
    public static final Pattern SESSION_PATTERN = Pattern.compile("(\\d+)");

    public final CommandRunner installer;
    public final int sessionId;

    public ApkWriter(CommandRunner installer, int sessionId) {
        this.installer = installer;
        this.sessionId = sessionId;
    }

    /**
     * -S passes the exact byte count so pm knows how much to read from the input, and each part is
     * named by its index, so index 2 becomes 2.apk. A failed result is thrown as a
     * ShellCommandException holding only that result.
     */
    public final void writeApk(int apkNumber, long sizeBytes, InputStream in) {
        try {
            ShellCommandResult result = installer.run(new ShellCommand("pm",
                    "install-write", "-S", String.valueOf(sizeBytes),
                    String.valueOf(sessionId), apkNumber + ".apk"), in);
            if (!result.isSuccess()) {
                throw new ShellCommandException(Collections.singletonList(result));
            }
        } finally {
            // Close errors are swallowed so they never replace the write's own exception.
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
