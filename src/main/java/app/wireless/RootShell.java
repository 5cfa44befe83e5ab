package app.wireless;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs commands as root through {@code su -c}. The su binary is the one on the PATH unless the
 * system property "tapk.su" names another.
 */
public final class RootShell implements CommandRunner {
    public static RootShell instance;

    public static synchronized RootShell getInstance() {
        if (instance == null) instance = new RootShell();
        return instance;
    }

    /** True when su runs a command as uid 0. */
    public static boolean isRootAvailable() {
        ShellCommandResult result = exec(new ShellCommand("id", "-u"), null);
        return result.isSuccess() && result.output.trim().equals("0");
    }

    public static ShellCommandResult exec(ShellCommand command, InputStream stdin) {
        return run(command, stdin, line -> new ProcessBuilder(System.getProperty("tapk.su", "su"), "-c", line).start());
    }

    /** Starts a shell for one command line. */
    public interface Starter {
        Process start(String line) throws IOException;
    }

    /** Runs the command, quoted for sh, in the process that starter gives, stdin fed to it. */
    public static ShellCommandResult run(ShellCommand command, InputStream stdin, Starter starter) {
        StringBuilder line = new StringBuilder();
        for (String arg : command.args) {
            if (line.length() > 0) line.append(' ');
            line.append('\'').append(arg.replace("'", "'\\''")).append('\'');
        }
        try {
            Process process = starter.start(line.toString());
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            Thread errReader = new Thread(() -> copy(process.getErrorStream(), err));
            errReader.start();
            try (OutputStream out = process.getOutputStream()) {
                if (stdin != null) copy(stdin, out);
            } catch (IOException ignored) {
                // The command may end without reading all of its input.
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(process.getInputStream(), out);
            int exitCode = process.waitFor();
            errReader.join();
            return new ShellCommandResult(command, exitCode, out.toString(), err.toString());
        } catch (IOException | InterruptedException | RuntimeException e) {
            return new ShellCommandResult(command, -1, "", e.toString());
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException ignored) {
        }
    }

    @Override
    public boolean isAvailable() {
        return isRootAvailable();
    }

    @Override
    public ShellCommandResult execute(ShellCommand command) {
        return exec(command, null);
    }

    @Override
    public ShellCommandResult executeWithStream(ShellCommand command, InputStream stream) {
        return exec(command, stream);
    }
}
