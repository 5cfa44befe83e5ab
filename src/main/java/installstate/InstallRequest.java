package installstate;

import app.source.ApkSource;

/**
 * An install handed to an installer: the parts to write and, when the sheet knows it, the
 * package they belong to.
 */
public final class InstallRequest {
    public final ApkSource source;
    public final String packageName;

    public InstallRequest(ApkSource source, String packageName) {
        this.source = source;
        this.packageName = packageName;
    }
}
