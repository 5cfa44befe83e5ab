/*
 * Exception carrying the results of failed pm commands. Its message numbers each result in order,
 * and the last result is kept because reportError reads its output and error output.
 */
package app.installer.shell;

import app.wireless.ShellCommandResult;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;

/**
 * A Package Installer shell command failed.
 *
 * <p>The last command result is kept in {@link #result}.</p>
 */
public final class ShellCommandException extends RuntimeException {
    public final ShellCommandResult result;

    /**
     * An empty list is rejected with IllegalArgumentException, so result always refers to a real
     * entry.
     */
    public ShellCommandException(List<ShellCommandResult> results) {
        super(buildMessage(results));
        if (results.isEmpty()) {
            throw new IllegalArgumentException("At least one command result is required");
        }
        Collections.unmodifiableList(new ArrayList<>(results));
        this.result = results.get(results.size() - 1);
    }

    /**
     * Example: two results give the header line, then a blank line and "1) " with the first
     * result's text, then a blank line and "2) " with the second result's text.
     */
    private static String buildMessage(List<ShellCommandResult> results) {
        StringBuilder message = new StringBuilder("Package Installer command failed");
        for (int i = 0; i < results.size(); i++) {
            message.append("\n\n").append(i + 1).append(") ").append(results.get(i));
        }
        return message.toString();
    }
}
