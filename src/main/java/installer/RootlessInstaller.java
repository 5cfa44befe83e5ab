/*
 * Installs through a PackageInstaller session and reports each step to the shared session list.
 * commitSession takes the registered request, publishes it as waiting and queues install. install
 * writes every part into a new session and commits it, with a PendingIntent to
 * RootlessSAIPIService. The outcome returns as a local broadcast, which onStatus maps back to our
 * session id through sessionIds. The order matters: the id must be in sessionIds before the
 * commit, or the status would be dropped.
 */
package installer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.source.ApkSource;
import installstate.InstallLogEntry;
import installstate.InstallRequest;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.installer.rootless.RootlessSAIPIService;

/**
 * Installer 0: a PackageInstaller session of our own. Its status comes back through
 * RootlessSAIPIService as the INSTALLATION_STATUS_NOTIFICATION broadcast.
 */
public final class RootlessInstaller extends InstallerBase {
    public static final String ACTION_STATUS = "ru.jalvatra.tapk.action.INSTALLATION_STATUS_NOTIFICATION";
    /**
     * Set once by getInstance; the constructor registers a receiver, so a second instance would
     * receive every status broadcast a second time.
     */
    public static RootlessInstaller instance;

    /**
     * One thread, so installs run one after another in the order they were committed.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Our session id by PackageInstaller session id. */
    public final ConcurrentHashMap<Integer, String> sessionIds = new ConcurrentHashMap<>();

    public static synchronized RootlessInstaller getInstance(Context context) {
        if (instance == null) instance = new RootlessInstaller(context);
        return instance;
    }

    public RootlessInstaller(Context context) {
        super(context);
        // Registered as not exported, so only broadcasts from inside this app reach onStatus.
        ContextCompat.registerReceiver(this.context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onStatus(intent);
            }
        }, new IntentFilter(ACTION_STATUS), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void commitSession(String sessionId) {
        // Removing the request means a session id can be committed only once; a repeated or
        // unknown id throws.
        InstallRequest request = pendingRequests.remove(sessionId);
        if (request == null) throw new IllegalArgumentException("Unknown sessionId");
        // The waiting state (status 2) is published before the work is queued, so the row appears
        // at once and moves to the end of the list.
        InstallLogEntry waiting = entry(sessionId, 2, request);
        publishState(sessionId, waiting);
        executor.execute(() -> install(sessionId, request));
    }

    private InstallLogEntry entry(String sessionId, int status, InstallRequest request) {
        InstallLogEntry entry = new InstallLogEntry();
        entry.sessionId = sessionId;
        entry.status = status;
        entry.updatedAt = System.currentTimeMillis();
        entry.packageName = request.packageName;
        entry.installPath = request.source.getPath();
        return entry;
    }

    private void install(String sessionId, InstallRequest request) {
        ApkSource source = request.source;
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        // -1 means no system session exists yet; the catch block abandons a session only when
        // createSession succeeded.
        int id = -1;
        try {
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            if (request.packageName != null) params.setAppPackageName(request.packageName);
            id = installer.createSession(params);
            // Mapped before any part is written, so a status that arrives after the commit finds
            // our id.
            sessionIds.put(id, sessionId);
            try (PackageInstaller.Session session = installer.openSession(id)) {
                int count = source.getCount();
                for (int i = 0; i < count; i++) {
                    // Each part publishes a working state, for example part 2 of 3 with its name
                    // and size, before it is copied.
                    InstallLogEntry working = entry(sessionId, 3, request);
                    working.progressText = context.getString(R.string.installer_state_writing_apk_part, i + 1, count,
                            source.getName(i), android.text.format.Formatter.formatShortFileSize(context, source.getSize(i)));
                    publishState(sessionId, working);
                    try (InputStream in = source.openInputStream(i);
                         OutputStream out = session.openWrite(i + ".apk", 0, source.getSize(i))) {
                        byte[] buffer = new byte[65536];
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                        session.fsync(out);
                    }
                }
                Intent callback = new Intent(context, RootlessSAIPIService.class);
                // From API 31 a PendingIntent must state its mutability. It is mutable so that the
                // installer can add the status extras, and the request code is the session id, so
                // that FLAG_UPDATE_CURRENT does not merge the callbacks of two sessions.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
                session.commit(PendingIntent.getService(context, id, callback, flags).getIntentSender());
            }
        } catch (Exception e) {
            if (id != -1) {
                sessionIds.remove(id);
                try {
                    installer.abandonSession(id);
                } catch (Exception ignored) {
                }
            }
            InstallLogEntry failed = entry(sessionId, 5, request);
            // The exception text is matched against the known failure codes; if none is found, the
            // generic message is shown.
            String message = ErrorMessages.resolve(context, e.getMessage());
            failed.errorMessage = message != null ? message : context.getString(R.string.installer_error_generic);
            failed.errorDetails = android.util.Log.getStackTraceString(e);
            publishState(sessionId, failed);
        } finally {
            // The source is closed on every path, whether the install succeeded or failed.
            try {
                source.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Status 0 success, 1 waiting for the user's confirmation, 2 failure. */
    public void onStatus(Intent intent) {
        int id = intent.getIntExtra("ru.jalvatra.tapk.extra.SESSION_ID", -1);
        int status = intent.getIntExtra("ru.jalvatra.tapk.extra.INSTALLATION_STATUS", 2);
        // Waiting for the user's confirmation is not final, so the mapping stays for the result
        // that follows; success and failure remove it. A missing status extra counts as failure.
        String sessionId = status == 1 ? sessionIds.get(id) : sessionIds.remove(id);
        // A status whose session id is not in the map, for example one that has already been
        // finished, is ignored.
        if (sessionId == null) return;
        InstallLogEntry entry = new InstallLogEntry();
        entry.sessionId = sessionId;
        entry.updatedAt = System.currentTimeMillis();
        // If the broadcast carries no package name, publishState fills it in from the session's
        // previous state.
        entry.packageName = intent.getStringExtra("ru.jalvatra.tapk.extra.PACKAGE_NAME");
        if (status == 0) {
            entry.status = 4;
        } else if (status == 1) {
            entry.status = 3;
            entry.progressText = context.getString(R.string.installer_state_pending_user_action);
        } else {
            entry.status = 5;
            entry.errorMessage = intent.getStringExtra("ru.jalvatra.tapk.extra.ERROR_DESCRIPTION");
            entry.errorDetails = entry.errorMessage;
        }
        publishState(sessionId, entry);
    }
}
