package app.installer.shell;

/**
 * A shell install that could not start, with the message to show as it is (such as "no root").
 */
public final class InfoSection extends RuntimeException {
    public InfoSection(String message) {
        super(message);
    }
}
