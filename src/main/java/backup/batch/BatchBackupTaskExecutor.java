/*
 * Runs a batch of app backups one at a time. execute sets up a BatchSession holding the id, a
 * BackupQueue of configs and the callback, then calls runNext. runNext takes the next config and
 * backs it up on the single worker thread, with events posted to the main thread. When the queue
 * is empty, runNext posts a copy of the collected results.
 */
package backup.batch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.emoji2.text.v_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.backup.BackupRepository;
import app.listeners.TaskRunnable2;
import backup.MultiBackupCallback;
import backup.SingleBackupTask;
import backup.config.BackupQueue;
import callbacks.BackupCallbackImpl;
import config.BackupConfig;
import storage.BackupDirectory;

/**
 * Backs up several apps one after another (SingleBackupTasks of listener type 7); each end is
 * counted and reported as progress (code 3), the whole batch's end as code 4.
 */
public final class BatchBackupTaskExecutor {
    public final Context context;
    public final BackupRepository repository;
    /**
     * Bound to the main looper, so task events and the end report reach the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The running batch, null before the first. */
    public BatchSession session;
    /** The results of the running batch. */
    public final ArrayList<Object> results = new ArrayList<>();
    /**
     * A single thread, so backups never overlap and run in queue order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public BatchBackupTaskExecutor(Context context, BackupRepository repository) {
        this.context = context.getApplicationContext();
        this.repository = repository;
    }

    /**
     * Replaces any earlier session and clears its results, so each call starts a fresh batch.
     */
    public void execute(String id, List<BackupConfig> configs, MultiBackupCallback callback) {
        session = new BatchSession();
        session.executor = id;
        session.context = new HashMap<>();
        session.method = new HashMap<>();
        session.scheduler = new BackupQueue(configs);
        session.idleFuture = callback;
        results.clear();
        runNext();
    }

    /** Starts the next app's backup, or reports the end when none is left. */
    public void runNext() {
        // The queue's next returns null when no config is left, which ends the batch.
        BackupConfig config = ((BackupQueue) session.scheduler).next();
        if (config == null) {
            // Posts a copy of the results, so clearing results for a later batch does not change
            // what this report holds.
            handler.post(new TaskRunnable2(this, 8, new ArrayList<>(results)));
            return;
        }
        worker.execute(() -> {
            // Without a saved value, the default format "PACKAGE_VERSION_CODE" names the file.
            String format = BackupDirectory.get(context).preferences.getString("backup_file_name_format", "PACKAGE_VERSION_CODE");
            File file = null;
            // This first task has no file. It exists so that the catch block has a task with a
            // handler and listener to report to if createFile throws.
            SingleBackupTask task = new SingleBackupTask(context, config, new v_2(null, null, null, 20));
            task.handler = handler;
            task.listener = new BackupCallbackImpl(7, this, config);
            try {
                // Once the file exists, a second task is built around it and replaces the first.
                file = repository.storage.createFile(com.bumptech.glide.e_2.buildBackupFileName(format, config.app), config.format);
                task = new SingleBackupTask(context, config, new v_2(file, null, null, 20));
                task.handler = handler;
                task.listener = new BackupCallbackImpl(7, this, config);
                task.onStart();
                task.runBackup(config, task.getApkFiles(config.app.packageName));
                // The new file is indexed, and the index result is handed to onSuccess.
                task.onSuccess(repository.index(file));
            } catch (Exception e) {
                // A failed backup deletes its partly written file before reporting the error.
                if (file != null) file.delete();
                task.onError(e);
            }
        });
    }
}
