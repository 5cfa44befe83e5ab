package tasks;

/** A running backup that can be cancelled. */
public interface BackupTask {
    void cancel();
}
