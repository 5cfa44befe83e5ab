package app.wireless;

/** Turns a command into one line for the remote shell. */
public final class ShellCommandEncoder {

    /** Each argument in single quotes, a quote inside as '\'' , so the shell sees it unchanged. */
    public static String encode(ShellCommand command) {
        StringBuilder line = new StringBuilder();
        for (String arg : command.args) {
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append('\'').append(arg.replace("'", "'\\''")).append('\'');
        }
        return line.toString();
    }
}
