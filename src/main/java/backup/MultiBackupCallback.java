package backup;

import adb.pairing.MultiBackupResult;
import adb.pairing.ResolveCompletionListener;
import results.BackupResult;

/** Receives the events of backup tasks: t a task's state or progress, r a finished backup, u a batch's progress or end. */
public interface MultiBackupCallback {
    void t(ResolveCompletionListener event);

    void r(BackupResult result);

    void u(MultiBackupResult result);
}
