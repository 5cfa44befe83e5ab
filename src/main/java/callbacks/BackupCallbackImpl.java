package callbacks;

/**
 * Where a SingleBackupTask reports: type 7 is a task of a BatchBackupTaskExecutor (delegate) with
 * its BackupConfig as payload; any other type reports to a MultiBackupCallback (delegate) under
 * the task id (payload).
 */
public final class BackupCallbackImpl {
    public final int type;
    public final Object delegate;
    public final Object payload;

    public BackupCallbackImpl(int type, Object delegate, Object payload) {
        this.type = type;
        this.delegate = delegate;
        this.payload = payload;
    }
}
