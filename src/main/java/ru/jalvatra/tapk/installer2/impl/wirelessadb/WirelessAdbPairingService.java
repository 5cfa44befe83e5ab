/*
 * Runs a foreground service that guides wireless debugging pairing from a notification. A plain
 * start posts a waiting notification, arms a timeout and begins DNS-SD discovery of
 * "adb-tls-pairing" services through NsdServiceDiscovery. The user's code comes back as an
 * ACTION_SUBMIT_CODE start. That start stops discovery and hands the host, port and code to a
 * WirelessAdbTask on one background thread. Cancel, invalid input and timeouts all end through
 * finishPairing, which runs once, records and broadcasts the status and stops the service.
 */
package ru.jalvatra.tapk.installer2.impl.wirelessadb;

import app.listeners.MultiCallback;
import app.tv.server.TaskRunnable;

import adb.security.WirelessAdbTask;
import adb.security.WirelessAdbThreadFactory;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.nsd.NsdManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.graphics.drawable.IconCompat;

import nsd.NsdDiscoveryListener;
import nsd.NsdServiceDiscovery;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.WirelessAdbSettingsActivity;

/**
 * Every notification posted here uses id 4301 on the "wireless_adb_pairing" channel, so each new
 * state replaces the previous one in place.
 */
public final class WirelessAdbPairingService extends Service {
    static final String ACTION_CANCEL_PAIRING = "ru.jalvatra.tapk.wirelessadb.CANCEL_PAIRING";
    static final String ACTION_SUBMIT_CODE = "ru.jalvatra.tapk.wirelessadb.SUBMIT_CODE";
    static final String EXTRA_PAIRING_PORT = "pairing_port";
    /**
     * 175 000 ms, that is 175 seconds, counted from the discovery start until timeoutRunnable is
     * due; submitting a code does not re-arm it.
     */
    private static final long TIMEOUT_MS = 175000L;
    /**
     * Main-thread handler that holds the pending timeout, so finishPairing and onDestroy can
     * remove it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so pairing tasks run one at a time in the order they are submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new WirelessAdbThreadFactory(0));
    public final TaskRunnable timeoutRunnable = new TaskRunnable(12, this);
    public NsdServiceDiscovery pairingController;
    /**
     * Set once by finishPairing and never cleared, so later finishPairing calls and later plain
     * starts on this instance do nothing; volatile so a write on one thread is seen on others.
     */
    public volatile boolean finished;
    /**
     * -1 means no pairing port is known. It is the fallback when a submit intent lacks
     * EXTRA_PAIRING_PORT, and -1 then fails the 1..65535 check.
     */
    public volatile int port = -1;
    public volatile InetAddress hostAddress;

    /**
     * Shared base for all notifications: tapping opens WirelessAdbSettingsActivity, and priority 1
     * is NotificationCompat.PRIORITY_HIGH, which applies on versions without channels.
     */
    public final NotificationCompat.Builder createBaseNotificationBuilder() {
        PendingIntent intent = PendingIntent.getActivity(this, 4303, new Intent(this, WirelessAdbSettingsActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "wireless_adb_pairing");
        builder.setSmallIcon(R.drawable.icon_small);
        builder.setContentIntent(intent);
        builder.setCategory("service");
        builder.setPriority(1);
        return builder;
    }

    public final void createNotificationChannel2() {
        // Notification channels exist only from API 26; older versions rely on the builder's
        // priority instead.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        CharSequence name = getString(R.string.wireless_adb_notification_channel);
        NotificationChannel channel = new NotificationChannel("wireless_adb_pairing", name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(getString(R.string.wireless_adb_notification_channel_summary));
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    /**
     * A port above 0 means a pairing port is known: the title asks for the code and a reply action
     * carries that port. Any other value, such as the -1 passed at start, shows the waiting text
     * with only Cancel. setOnlyAlertOnce(port > 0) keeps re-posts of the known-port state from
     * alerting again.
     */
    public final Notification buildPairingNotification(int port) {
        NotificationCompat.Builder builder = createBaseNotificationBuilder();
        ArrayList<NotificationCompat.Action> actions = builder.mActions;
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(port > 0);
        builder.setContentTitle(port > 0 ? getString(R.string.wireless_adb_pairing_enter_code_title) : getString(R.string.wireless_adb_pairing_waiting_title));
        builder.setContentText(getString(port > 0 ? R.string.wireless_adb_pairing_enter_code_summary : R.string.wireless_adb_pairing_waiting_summary));
        // Restarts this service with ACTION_CANCEL_PAIRING, which onStartCommand checks before
        // anything else.
        PendingIntent cancelIntent = PendingIntent.getService(this, 4305, new Intent(this, WirelessAdbPairingService.class).setAction(ACTION_CANCEL_PAIRING), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        actions.add(new NotificationCompat.Action(IconCompat.createWithResource(null, "", R.drawable.icon_small), getString(android.R.string.cancel), cancelIntent));
        if (port > 0) {
            Set<String> allowedDataTypes = new HashSet<String>();
            Bundle extras = new Bundle();
            CharSequence label = getString(R.string.wireless_adb_pairing_code_hint);
            String resultKey = "pairing_code";
            RemoteInput input = new RemoteInput.Builder(resultKey).setLabel(label).setAllowFreeFormInput(true).addExtras(extras).build();
            // FLAG_MUTABLE is needed because the system writes the RemoteInput reply into this
            // intent. The port travels as EXTRA_PAIRING_PORT, so the submit path does not depend
            // on the port field.
            PendingIntent submitIntent = PendingIntent.getService(this, 4302, new Intent(this, WirelessAdbPairingService.class).setAction(ACTION_SUBMIT_CODE).putExtra(EXTRA_PAIRING_PORT, port), PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action.Builder action = new NotificationCompat.Action.Builder(R.drawable.icon_small, getString(R.string.wireless_adb_pairing_reply), submitIntent);
            action.addRemoteInput(input);
            actions.add(action.build());
        }
        return builder.build();
    }

    /**
     * Shown while a code is being checked; setProgress(0, 0, true) gives an indeterminate bar with
     * no percentage.
     */
    public final Notification buildInProgressNotification() {
        NotificationCompat.Builder builder = createBaseNotificationBuilder();
        builder.setOngoing(true);
        builder.setProgress(0, 0, true);
        builder.setContentTitle(getString(R.string.wireless_adb_pairing_in_progress));
        builder.setContentText(getString(R.string.wireless_adb_pairing_in_progress_summary));
        return builder.build();
    }

    /**
     * Ends the session at most once. status is the string saved and broadcast ("cancelled",
     * "error" or "timeout" from this class). success picks the result wording, and
     * keepNotification decides whether a result notification stays after the service stops.
     */
    public final void finishPairing(String status, boolean success, boolean keepNotification) {
        if (finished) {
            return;
        }
        finished = true;
        // The timeout is removed first so it does not fire after the session is over.
        handler.removeCallbacks(timeoutRunnable);
        NsdServiceDiscovery controller = pairingController;
        if (controller != null) {
            controller.stop();
            pairingController = null;
        }
        // Saved with a wall-clock timestamp in a private preferences file, so the last outcome
        // remains readable after the service stops.
        getSharedPreferences("wireless_adb_pairing_status", MODE_PRIVATE).edit().putString("last_status", status).putLong("saved_at", System.currentTimeMillis()).apply();
        // setPackage limits the broadcast to receivers in this app.
        sendBroadcast(new Intent("ru.jalvatra.tapk.wirelessadb.STATUS").setPackage(getPackageName()).putExtra("status", status));
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (keepNotification) {
            NotificationCompat.Builder builder = createBaseNotificationBuilder();
            builder.setAutoCancel(true);
            builder.setContentTitle(getString(success ? R.string.wireless_adb_pairing_success : R.string.wireless_adb_pairing_failed));
            builder.setContentText(getString(success ? R.string.wireless_adb_pairing_success_summary : R.string.wireless_adb_pairing_failed_summary));
            // Reusing id 4301 replaces the foreground notification with the result, and
            // auto-cancel dismisses it when tapped.
            notificationManager.notify(4301, builder.build());
        }
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24, DETACH leaves the result notification showing once foreground ends,
            // while REMOVE takes it away; older versions take a boolean meaning "remove".
            stopForeground(keepNotification ? STOP_FOREGROUND_DETACH : STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(!keepNotification);
        }
        if (!keepNotification) {
            notificationManager.cancel(4301);
        }
        stopSelf();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onDestroy() {
        // Same cleanup as finishPairing, but with no status saved or broadcast. shutdownNow also
        // interrupts a pairing task that is still running.
        handler.removeCallbacks(timeoutRunnable);
        NsdServiceDiscovery controller = pairingController;
        if (controller != null) {
            controller.stop();
            pairingController = null;
        }
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL_PAIRING.equals(intent.getAction())) {
            finishPairing("cancelled", false, false);
            return START_NOT_STICKY;
        }
        if (intent != null && ACTION_SUBMIT_CODE.equals(intent.getAction())) {
            // Foreground is entered on every submit, so it also holds when this intent is the
            // first one the instance receives.
            createNotificationChannel2();
            Notification notification = buildInProgressNotification();
            if (Build.VERSION.SDK_INT >= 34) {
                startForeground(4301, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
            } else {
                startForeground(4301, notification);
            }
            Bundle results = RemoteInput.getResultsFromIntent(intent);
            CharSequence codeText = results != null ? results.getCharSequence("pairing_code") : null;
            // A missing reply becomes an empty string and then fails the six-digit check.
            // Surrounding spaces are trimmed, so " 123456 " passes, while "12345" or "12a456" ends
            // with "error".
            String code = codeText == null ? "" : codeText.toString().trim();
            // Prefers the port carried by the reply action and falls back to the field.
            int submittedPort = intent.getIntExtra(EXTRA_PAIRING_PORT, port);
            if (code != null && code.matches("[0-9]{6}") && submittedPort >= 1 && submittedPort <= 65535) {
                String host = hostAddress != null ? hostAddress.getHostAddress() : "127.0.0.1";
                NsdServiceDiscovery controller = pairingController;
                if (controller != null) {
                    controller.stop();
                    pairingController = null;
                }
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(4301, buildInProgressNotification());
                executor.execute(new WirelessAdbTask(this, host, submittedPort, code));
                return START_NOT_STICKY;
            }
            // A bad code or port ends the session as "error" and keeps the failure notification.
            finishPairing("error", false, true);
            return START_NOT_STICKY;
        }
        // Runs only when no discovery is active and the session has not ended, so repeated plain
        // starts do not stack discoveries or timeouts.
        if (pairingController == null && !finished) {
            createNotificationChannel2();
            // Marks the session as "running" in the same preferences that finishPairing later
            // overwrites.
            getSharedPreferences("wireless_adb_pairing_status", MODE_PRIVATE).edit().putString("last_status", "running").putLong("saved_at", System.currentTimeMillis()).apply();
            Notification notification = buildPairingNotification(-1);
            if (Build.VERSION.SDK_INT >= 34) {
                startForeground(4301, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
            } else {
                startForeground(4301, notification);
            }
            // Arms the 175-second timeout on the main-thread handler.
            handler.postDelayed(timeoutRunnable, TIMEOUT_MS);
            NsdServiceDiscovery discovery = new NsdServiceDiscovery(this, "adb-tls-pairing", new MultiCallback(4, this));
            pairingController = discovery;
            // Start DNS-SD discovery once, unless the discovery was already stopped
            if (!discovery.started) {
                discovery.started = true;
                if (!discovery.stopped) {
                    discovery.nsdManager.discoverServices(discovery.serviceType, NsdManager.PROTOCOL_DNS_SD, discovery.discoveryListener);
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public final void onTimeout(int startId) {
        finishPairing("timeout", false, true);
    }

    @Override
    public final void onTimeout(int startId, int fgsType) {
        finishPairing("timeout", false, true);
    }
}
