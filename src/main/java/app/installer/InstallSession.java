/*
 * Holds one queued install: a fixed id, request and source path, plus a package name, staged
 * metadata and a finished flag that later steps fill in.
 */
package app.installer;

import app.util.StagedInstall;
import installstate.InstallRequest;

public final class InstallSession {
    public final String sessionId;
    public final InstallRequest request;
    public final String installPath;
    public String packageName;
    public StagedInstall meta;
    public boolean finished;

    public InstallSession(String sessionId, InstallRequest request, String installPath) {
        this.sessionId = sessionId;
        this.request = request;
        this.installPath = installPath;
    }
}
