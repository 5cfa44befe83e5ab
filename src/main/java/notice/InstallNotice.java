package notice;

/** A line of warning shown above the parts in the install sheet. */
public final class InstallNotice {
    public final String text;

    public InstallNotice(String text) {
        this.text = text;
    }
}
