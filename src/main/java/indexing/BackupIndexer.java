package indexing;

import android.content.Context;
import android.os.Handler;

import app.jalnorix.AppPreferences;
import backup.BackupInfo;

/**
 * Keeps the backup index in step with the folder: until "initial_indexing_run" is set, the next
 * IndexerRunnable reads the whole folder again.
 */
public final class BackupIndexer {
    public final BackupInfo info;
    public final AppPreferences appPreferences;
    public final Handler handler;

    public BackupIndexer(Context context) {
        info = BackupInfo.getInstance(context);
        appPreferences = AppPreferences.getInstance(context);
        handler = info.handler;
    }
}
