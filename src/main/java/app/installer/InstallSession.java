package app.installer;

import app.util.StagedInstall;
import installstate.InstallRequest;

/**
 * One queued install. finished is read and written under the owning installer's lock.
 */
public final class InstallSession {
    public final String sessionId;
    public final InstallRequest session;
    public final String installPath;
    /**
     * Filled in when a result reports a package name.
     */
    public String packageName;
    public StagedInstall meta;
    public boolean finished;

    public InstallSession(String sessionId, InstallRequest session, String installPath) {
        this.sessionId = sessionId;
        this.session = session;
        this.installPath = installPath;
    }
}
