/*
 * Counts the ids given to start() in taskIds and watches the task manager for end states; each end
 * shrinks the set, and an empty set stops the service. A task may end before its start command
 * arrives, so such early ends are kept in endedIds and cancel the later start. Every start command
 * also puts the service in the foreground with a low-importance ongoing notification.
 */
package ru.jalvatra.tapk.backup2.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.HashSet;

import adb.pairing.ConnectionInfo;
import adb.pairing.ResolveCompletionListener;
import adb.pairing.StateObserver;
import backup.BackupInfo;
import ru.jalvatra.tapk.R;
import tasks.BackupTaskManager;

/**
 * Keeps the process in the foreground, with a notification, while backups started through
 * start() run; it stops itself when the last of them has ended.
 */
public class BackupService2 extends Service implements StateObserver {
    /**
     * Also used as the foreground notification id.
     */
    public static final int JOB_ID = 1253;
    private static final String CHANNEL_ID = "backup";

    public final HashSet<String> taskIds = new HashSet<>();
    private final HashSet<String> endedIds = new HashSet<>();
    public BackupTaskManager taskManager;

    /** Runs the service for the task (or batch) id; the task must already be queued. */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, BackupService2.class).putExtra("id", id);
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        taskManager = BackupInfo.getInstance(this).core.taskManager;
        // onDestroy removes this entry again.
        taskManager.a.put(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0; creating an existing channel again
        // just updates it.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.backup_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.backup_notification_title))
                .setOngoing(true)
                .build();
        // Called on every command, before the id check, so each startForegroundService is answered
        // by startForeground even when the intent is null.
        startForeground(JOB_ID, notification);
        String id = intent == null ? null : intent.getStringExtra("id");
        if (id != null) {
            synchronized (taskIds) {
                // An id that already ended is consumed instead of counted; the service then stops
                // only if no other id remains, and stopSelf(startId) does nothing if a newer start
                // has arrived.
                if (!endedIds.remove(id)) {
                    taskIds.add(id);
                } else if (taskIds.isEmpty()) {
                    stopSelf(startId);
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void notifyProgress(ResolveCompletionListener event) {
        // States 5 and 6 end a task.
        if (event.requestId == 5 || event.requestId == 6) {
            handleResult((String) event.manager);
        }
    }

    @Override
    public void notifyStateChanged(ConnectionInfo info) {
    }

    /** A task or batch ended: once none of this service's is left, it stops. */
    public void handleResult(String id) {
        synchronized (taskIds) {
            // An end for an id not yet counted is remembered for onStartCommand.
            if (!taskIds.remove(id)) {
                endedIds.add(id);
            }
            if (taskIds.isEmpty()) {
                // Posted to the main looper, so the stop runs there whatever thread reported the
                // end.
                new Handler(Looper.getMainLooper()).post(this::stopSelf);
            }
        }
    }

    @Override
    public void onDestroy() {
        taskManager.a.remove(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
