package app.util;

import java.io.File;

/**
 * The parts of one package copied into a directory of their own, for a back end that takes files.
 */
public final class StagedInstall {
    public final String packageName;
    public final File stagedDir;
    /** In the frame scheduler role of the merged animation code: its Choreographer. */
    public Object choreographer;

    public StagedInstall(String packageName, File stagedDir) {
        this.packageName = packageName;
        this.stagedDir = stagedDir;
    }
}
