package app.http;

/**
 * The answer of the client-version check.
 */
public final class UpdateInfo {
    public boolean show;
    public boolean forceUpdate;
    public Object message;
    public Object downloadLink;
}
