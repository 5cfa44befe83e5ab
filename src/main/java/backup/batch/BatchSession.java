package backup.batch;

/**
 * A running batch backup under the names its readers use: executor is the batch id, context the
 * succeeded map, method the failed map, scheduler the BackupQueue and idleFuture the
 * MultiBackupCallback that hears of it.
 */
public final class BatchSession {
    public Object executor;
    public Object context;
    public Object method;
    public Object scheduler;
    public Object idleFuture;
}
