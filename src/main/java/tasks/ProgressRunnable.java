package tasks;

import adb.pairing.ResolveCompletionListener;
import backup.MultiBackupCallback;
import backup.SingleBackupTask;

/** Reports a single task's written bytes (state 3); tasks of a batch report through the batch. */
public final class ProgressRunnable implements Runnable {
    public final SingleBackupTask task;
    public final long written;
    public final long total;

    public ProgressRunnable(SingleBackupTask task, long written, long total) {
        this.task = task;
        this.written = written;
        this.total = total;
    }

    @Override
    public void run() {
        if (task.listener.type != 7) {
            ((MultiBackupCallback) task.listener.delegate).t(
                    new ResolveCompletionListener((String) task.listener.payload, 3, written, total, null));
        }
    }
}
