/*
 * Holds a command as a list of arguments with the executable at index 0, which the runners quote
 * and join into one shell line.
 */
package app.wireless;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A command line as separate arguments, the executable first. */
public final class ShellCommand {
    public final List<String> args;

    public ShellCommand(String executable, String... args) {
        this.args = new ArrayList<>();
        this.args.add(executable);
        // The list is a fresh ArrayList, so later changes to the caller's varargs array do not
        // reach it.
        this.args.addAll(Arrays.asList(args));
    }

    public ShellCommand(List<String> args) {
        this.args = new ArrayList<>(args);
    }

    @Override
    public String toString() {
        // The arguments are joined without quoting, unlike the shell line that RootShell.run
        // builds.
        return String.join(" ", args);
    }
}
