package tasks;

/** Thrown inside a backup task when it was cancelled while copying. */
public final class BackupCancelledException extends Exception {
    public BackupCancelledException() {
        super("Backup cancelled");
    }
}
