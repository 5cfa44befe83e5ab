package app.wireless;

import java.io.InputStream;

/** Runs shell commands for the shell-based installers (root, Shizuku, wireless ADB). */
public interface CommandRunner {
    boolean isAvailable();

    ShellCommandResult execute(ShellCommand command);

    /** Runs the command with stream fed to its standard input. */
    ShellCommandResult executeWithStream(ShellCommand command, InputStream stream);

    default ShellCommandResult run(ShellCommand command) {
        return execute(command);
    }

    default ShellCommandResult run(ShellCommand command, InputStream stream) {
        return executeWithStream(command, stream);
    }
}
