/*
 * Queues single-app backups under generated ids and runs them on one worker thread, and starts
 * batches through a batch executor. An id moves from queue (added but not handed over) to pending
 * (handed to the worker or a batch), and also sits in running while its task is active. cancelTask
 * removes an id from all three and cancels a running task. Events come back through t and u, which
 * forward them to every observer in a. t also broadcasts a value for the progress bar.
 */
package tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.emoji2.text.v_2;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import adb.pairing.MultiBackupResult;
import adb.pairing.ResolveCompletionListener;
import adb.pairing.StateObserver;
import app.backup.BackupRepository;
import backup.BackupInfo;
import backup.MultiBackupCallback;
import backup.SingleBackupTask;
import callbacks.BackupCallbackImpl;
import config.BackupConfig;
import results.BackupResult;
import storage.BackupDirectory;

/**
 * Runs queued single backups one at a time off the main thread. Task events (state 2 started, 3
 * progress, 5 done, 6 failed) go to the observers in a, and as the progress broadcast that the
 * per-app screen shows.
 */
public final class BackupTaskManager implements MultiBackupCallback {
    /** Observers of every task, keyed by their owner. */
    public final ConcurrentHashMap<Object, StateObserver> a = new ConcurrentHashMap<>();
    public final Context context;
    public final BackupRepository repository;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so handed-over backups run one after another, in the order processQueue
     * submitted them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * queue and pending are guarded by this object's lock. running is a concurrent map and is also
     * read and cleared outside the lock.
     */
    private final LinkedHashMap<String, BackupConfig> queue = new LinkedHashMap<>();
    private final java.util.HashSet<String> pending = new java.util.HashSet<>();
    private final backup.batch.BatchBackupTaskExecutor batch;
    private final Map<String, SingleBackupTask> running = new ConcurrentHashMap<>();

    public BackupTaskManager(Context context, BackupRepository repository) {
        this.context = context.getApplicationContext();
        this.repository = repository;
        this.batch = new backup.batch.BatchBackupTaskExecutor(this.context, repository);
    }

    /**
     * Only queues the config, and nothing starts until processQueue. The returned id is what
     * cancelTask takes.
     */
    public synchronized String addTask(BackupConfig config) {
        String id = UUID.randomUUID().toString();
        queue.put(id, config);
        return id;
    }

    /** Hands every queued task to the worker thread. */
    public synchronized void processQueue() {
        for (Map.Entry<String, BackupConfig> entry : queue.entrySet()) {
            String id = entry.getKey();
            BackupConfig config = entry.getValue();
            // The id enters pending before it is submitted, so the start check in run finds it
            // unless the task is cancelled in between.
            pending.add(id);
            executor.execute(() -> run(id, config));
        }
        // The entries now live in pending, and clearing the queue keeps a second call from
        // submitting them again.
        queue.clear();
    }

    public synchronized void cancelTask(String id) {
        // Each step may find nothing. A queued id just leaves the queue, a submitted one is
        // dropped by run's start check, and a running one is cancelled.
        queue.remove(id);
        pending.remove(id);
        SingleBackupTask task = running.get(id);
        if (task != null) {
            task.cancel();
        }
    }

    /** Backs up the apps one after another as one batch; returns the batch's id. */
    public String runBatch(java.util.List<BackupConfig> configs) {
        String id = UUID.randomUUID().toString();
        synchronized (this) {
            pending.add(id);
        }
        // The batch is started from the main thread. Its progress comes back through u, which
        // takes the id out of pending on code 4.
        handler.post(() -> batch.execute(id, configs, this));
        return id;
    }

    /** True while a task is queued or running. */
    public synchronized boolean hasTasks() {
        // A batch counts here only through pending, since it never enters queue or running.
        return !queue.isEmpty() || !pending.isEmpty() || !running.isEmpty();
    }

    private void run(String id, BackupConfig config) {
        synchronized (this) {
            // A task cancelled before it started is dropped.
            if (!pending.contains(id)) return;
        }
        File file = null;
        SingleBackupTask task = null;
        try {
            // A null format gives an xapk file and takes the full backup path below, because only
            // an explicit "apk" format copies a single file.
            String extension = config.format == null ? "xapk" : config.format;
            // The file name follows the saved name format, with PACKAGE_VERSION_CODE used when
            // none is set.
            String format = BackupDirectory.get(context).preferences.getString("backup_file_name_format", "PACKAGE_VERSION_CODE");
            file = repository.storage.createFile(com.bumptech.glide.e_2.buildBackupFileName(format, config.app), extension);
            task = new SingleBackupTask(context, config, new v_2(file, null, null, 20));
            task.handler = handler;
            task.listener = new BackupCallbackImpl(0, this, id);
            synchronized (this) {
                // Registering the task and checking pending share the lock that cancelTask holds.
                // A cancel therefore either finds the task in running or is seen by the check
                // below, and in neither order is it lost.
                running.put(id, task);
                // A task cancelled while it was being set up is cancelled now.
                if (!pending.contains(id)) {
                    task.cancel();
                }
            }
            task.onStart();
            ArrayList<File> apks = task.getApkFiles(config.app.packageName);
            if ("apk".equals(config.format)) {
                // The apk format copies only the first file listed. With no files, this get throws
                // and the run fails like any other error.
                task.copyFile(apks.get(0));
            } else {
                task.runBackup(config, apks);
            }
            // The finished file is indexed in the repository, and that result goes to the task's
            // success path.
            task.onSuccess(repository.index(file));
        } catch (Exception e) {
            if (file != null) {
                // Any failure deletes the file created for this run.
                file.delete();
            }
            if (task == null) {
                // Before the task exists there is no listener, so the failure event (state 6, zero
                // counts) goes to t directly, posted to the main thread.
                handler.post(() -> t(new ResolveCompletionListener(id, 6, 0L, 0L, null)));
            } else {
                task.onError(e);
            }
        } finally {
            // This runs on success, failure and cancellation, so the id leaves running and pending
            // and hasTasks can turn false.
            running.remove(id);
            synchronized (this) {
                pending.remove(id);
            }
        }
    }

    @Override
    public void t(ResolveCompletionListener event) {
        for (StateObserver observer : a.values()) {
            observer.notifyProgress(event);
        }
        // The per-app screen's bar: 0-98 shows it at that percent, 99 or more hides it.
        int visibility = 99;
        if (event.requestId == 2) {
            visibility = 0;
        } else if (event.requestId == 3) {
            // Progress is timeoutMs against startElapsed, scaled to 98 and capped there. For
            // example, 500 of 1000 gives 49, and 1000 or more of 1000 gives 98. A non-positive
            // startElapsed shows 0.
            visibility = event.startElapsed <= 0 ? 0 : (int) Math.min(98L, event.timeoutMs * 98L / event.startElapsed);
        }
        // The broadcast is limited to this app's package, so only the app's own receivers get the
        // value.
        context.sendBroadcast(new Intent("ACTION_SHOW_PROGRESS_BAR").setPackage(context.getPackageName())
                .putExtra("visibility", visibility));
    }

    @Override
    public void r(BackupResult result) {
        BackupInfo.getInstance(context).notifyChanged(result.getAlbum());
    }

    @Override
    public void u(MultiBackupResult result) {
        // Code 4 ends a batch: its id leaves pending, and BackupInfo is notified with null.
        if (result.code == 4) {
            synchronized (this) {
                pending.remove(result.id);
            }
            BackupInfo.getInstance(context).notifyChanged(null);
        }
        for (StateObserver observer : a.values()) {
            // Observers get state 5 when the batch ends and state 3 otherwise, with succeeded plus
            // failed as the count done out of total. For example, 3 succeeded and 1 failed of 10
            // reports 4 of 10.
            observer.notifyProgress(new ResolveCompletionListener(result.id, result.code == 4 ? 5 : 3,
                    result.succeededCount + result.failedCount, result.total, null));
        }
    }
}
