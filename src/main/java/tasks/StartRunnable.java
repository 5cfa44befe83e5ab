package tasks;

import adb.pairing.ResolveCompletionListener;
import backup.MultiBackupCallback;
import backup.SingleBackupTask;

/** Reports that a single task started (state 2); tasks of a batch report through the batch. */
public final class StartRunnable implements Runnable {
    public final SingleBackupTask task;
    public final int kind;

    public StartRunnable(SingleBackupTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (task.listener.type != 7) {
            ((MultiBackupCallback) task.listener.delegate).t(
                    new ResolveCompletionListener((String) task.listener.payload, 2, 0L, 0L, null));
        }
    }
}
