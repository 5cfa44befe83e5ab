/*
 * Holds the outcome of one command. RootShell.run gives exit code -1, empty output and the
 * exception text as errorOutput when starting or waiting for the process fails.
 */
package app.wireless;

/** What a shell command left: its exit code and both outputs. */
public final class ShellCommandResult {
    public final ShellCommand command;
    public final int exitCode;
    public final String output;
    public final String errorOutput;

    public ShellCommandResult(ShellCommand command, int exitCode, String output, String errorOutput) {
        this.command = command;
        this.exitCode = exitCode;
        this.output = output;
        this.errorOutput = errorOutput;
    }

    public boolean isSuccess() {
        return exitCode == 0;
    }

    /**
     * This is the same test as isSuccess: only exit code 0 counts as success.
     */
    public boolean isSuccessful() {
        return isSuccess();
    }
}
