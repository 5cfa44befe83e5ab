package app.wireless;

import java.io.InputStream;

import rikka.shizuku.Shizuku;

/**
 * Runs commands with shell rights through the Shizuku service: each one as "sh -c" in a process
 * that the service starts.
 */
public final class ShizukuRunner implements CommandRunner {
    public static ShizukuRunner instance;

    @Override
    public boolean isAvailable() {
        return Shizuku.pingBinder() && Shizuku.checkSelfPermission() == 0;
    }

    @Override
    public ShellCommandResult execute(ShellCommand command) {
        return executeWithStream(command, null);
    }

    @Override
    public ShellCommandResult executeWithStream(ShellCommand command, InputStream stream) {
        return RootShell.run(command, stream, line -> Shizuku.newProcess(new String[]{"sh", "-c", line}, null, null));
    }
}
