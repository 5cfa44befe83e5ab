/*
 * Queues committed install sessions and runs them one at a time. commitSession takes the request
 * out of pendingRequests, publishes a waiting entry, appends the session to pending and calls
 * startNext. startNext makes the head session current only when none is active, then hands it to a
 * single-thread executor as task kind 0. Outcomes arrive through reportResult or failSession. Each
 * checks under lock that the session is current and unfinished, marks it finished, publishes a
 * status 4 or 5 entry and queues a kind 2 task through scheduleFinish.
 */
package app.installer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.jalnorix.AndroidUtils;

import java.util.ArrayDeque;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.jalvatra.tapk.R;

import installer.ErrorMessages;
import installer.InstallerBase;
import installstate.InstallLogEntry;
import installstate.InstallRequest;
import packagemeta.AppInfo;
import util.StorageModeResolver;

public final class SaiPiInstaller extends InstallerBase {
    private static final String TAG = "MicroGSaiPi";
    /**
     * Assigned by the constructor itself, so every new instance replaces it, not only the one
     * getInstance creates.
     */
    public static SaiPiInstaller instance;

    /**
     * Guards pending, current and each session's finished flag; every check-then-set of these
     * happens inside it.
     */
    public final Object lock = new Object();
    public final ArrayDeque<InstallSession> pending = new ArrayDeque<>();
    /**
     * One worker thread, so start and finish tasks run strictly in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The session handed to the executor. startNext starts nothing while this is set, and result
     * reports for any other session are dropped.
     */
    public InstallSession current;

    public SaiPiInstaller(Context context) {
        super(context);
        instance = this;
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore the context
     * argument.
     */
    public static SaiPiInstaller getInstance(Context context) {
        synchronized (SaiPiInstaller.class) {
            if (instance == null) instance = new SaiPiInstaller(context);
            return instance;
        }
    }

    @Override
    public void commitSession(String sessionId) {
        // Removing the request means a session id can be committed once; a second commit finds
        // null and throws.
        InstallRequest request = pendingRequests.remove(sessionId);
        if (request == null) throw new IllegalArgumentException("Unknown sessionId");
        String installPath = request.source.getPath();
        InstallSession item = new InstallSession(sessionId, request, installPath);
        InstallLogEntry waiting = new InstallLogEntry();
        waiting.sessionId = sessionId;
        waiting.status = 2;
        waiting.updatedAt = System.currentTimeMillis();
        waiting.installPath = installPath;
        waiting.updatedAt = System.currentTimeMillis();
        // Published before the session is queued, so the waiting entry always precedes anything
        // the session's task publishes.
        publishState(sessionId, waiting);
        synchronized (lock) {
            pending.addLast(item);
        }
        // Returns at once if another session is current; this one then waits in pending until
        // startNext runs again.
        startNext();
    }

    /**
     * Reports a failure for the running session; rawMessage falls back to technicalMessage in the
     * details when null.
     */
    public void failSession(InstallSession session, String technicalMessage, String rawMessage) {
        synchronized (lock) {
            // Checking and setting finished in one locked step lets only the first of failSession
            // and reportResult publish an outcome; any later report returns here.
            if (current != session || session.finished) return;
            session.finished = true;
        }
        String sessionId = session.sessionId;
        InstallLogEntry failed = new InstallLogEntry();
        failed.sessionId = sessionId;
        failed.status = 5;
        failed.updatedAt = System.currentTimeMillis();
        failed.installPath = session.installPath;
        failed.errorMessage = technicalMessage;
        failed.errorDetails = rawMessage != null ? rawMessage : technicalMessage;
        failed.updatedAt = System.currentTimeMillis();
        publishState(sessionId, failed);
        scheduleFinish(session);
    }

    public void scheduleFinish(InstallSession session) {
        // Callers set finished under the lock, so only one finish task is ever queued per session.
        executor.execute(new MicroGInstallTask(this, session, 2));
    }

    /**
     * Promotes the next pending session only when nothing is current, so at most one install runs;
     * an empty queue leaves current null.
     */
    public void startNext() {
        InstallSession session;
        synchronized (lock) {
            if (current != null) return;
            session = pending.pollFirst();
            if (session == null) return;
            current = session;
        }
        // Submitted outside the lock so the locked section stays short.
        executor.execute(new MicroGInstallTask(this, session, 0));
    }

    /**
     * Matches by sessionId against current; a report for a session that is not current, or that
     * already finished, is ignored.
     */
    public static void reportResult(SaiPiInstaller server, String sessionId,
            String packageName, int status, String rawMessage) {
        InstallSession session;
        synchronized (server.lock) {
            session = server.current;
            if (session == null || !session.sessionId.equals(sessionId)
                    || session.finished) return;
            session.finished = true;
        }
        // A null name keeps whatever name the session already holds.
        if (packageName != null) session.packageName = packageName;
        // A status of -1 marks a successful install
        if (status == -1) {
            InstallSession finished = session;
            if (finished.packageName != null) {
                try {
                    String installer;
                    // API 30 and later use getInstallSourceInfo; older releases use
                    // getInstallerPackageName.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        installer = AndroidUtils.localized(server.context).getPackageManager()
                                .getInstallSourceInfo(finished.packageName)
                                .getInstallingPackageName();
                    } else {
                        installer = AndroidUtils.localized(server.context).getPackageManager()
                                .getInstallerPackageName(finished.packageName);
                    }
                    // A different installer is only logged; the install is still reported as
                    // successful.
                    if (!"com.android.vending".equals(installer)) {
                        Log.w(TAG, String.format(Locale.US,
                                "Unexpected installer source for %s: %s",
                                finished.packageName, installer));
                    }
                } catch (PackageManager.NameNotFoundException
                        | IllegalArgumentException | SecurityException e) {
                    Log.w(TAG, "Unable to verify installer source for "
                            + finished.packageName, e);
                }
            }
            InstallLogEntry finishing = new InstallLogEntry();
            finishing.sessionId = session.sessionId;
            finishing.status = 4;
            finishing.updatedAt = System.currentTimeMillis();
            finishing.packageName = session.packageName;
            finishing.installPath = session.installPath;
            Context context = AndroidUtils.localized(server.context);
            // Metadata is loaded only when a package name is known, and the load time is logged.
            if (finishing.packageName != null) {
                long startedAt = System.currentTimeMillis();
                finishing.packageMeta = AppInfo.load(context, finishing.packageName);
                Log.d("SaiPiSessionState",
                        String.format("Got PackageMeta in %d ms.",
                                System.currentTimeMillis() - startedAt));
            }
            finishing.updatedAt = System.currentTimeMillis();
            server.publishState(finishing.sessionId, finishing);
            server.scheduleFinish(session);
            return;
        }

        Context context = server.context;
        // A ready-made message from ErrorMessages wins; the keyword classification below runs only
        // when it returns null.
        String localizedMessage = ErrorMessages.resolve(
                AndroidUtils.localized(context), rawMessage);
        // Stays 1 for a null or blank raw message.
        int jalnoRixError = 1;
        if (localizedMessage == null) {
            // Classify the raw installer message when no ready-made text exists
            if (rawMessage != null && !rawMessage.trim().isEmpty()) {
                String lower = rawMessage.toLowerCase(Locale.US);
                if (lower.contains("install is disabled")) {
                    jalnoRixError = 2;
                } else if (lower.contains("is not allowed to install")
                        || lower.contains("request install permission denied")) {
                    jalnoRixError = 3;
                } else if (lower.contains("install permission denied")) {
                    jalnoRixError = 4;
                } else if (lower.contains("missing package uri")
                        || lower.contains("can't extract app information")
                        || lower.contains("file changed while granting permission")) {
                    jalnoRixError = 5;
                } else if ("tapk:microg_no_files".equals(lower)) {
                    jalnoRixError = 5;
                } else if ("tapk:microg_unavailable".equals(lower)
                        || lower.contains("no calling activity")) {
                    jalnoRixError = 6;
                } else if ("tapk:microg_launch_failed".equals(lower)) {
                    jalnoRixError = 7;
                } else if (lower.contains("install failed")) {
                    jalnoRixError = 8;
                } else {
                    jalnoRixError = 9;
                }
            }
            // The switch uses the ordinal StorageModeResolver.ordinalOf gives for the code, not
            // the code itself; ordinals 5 and 6 share the unavailable text, and any other unlisted
            // ordinal gets the generic failure text.
            localizedMessage = switch (StorageModeResolver.ordinalOf(jalnoRixError)) {
                case 0 -> AndroidUtils.localized(context).getString(
                        R.string.installer_error_aborted);
                case 1 -> AndroidUtils.localized(context).getString(
                        R.string.installer_error_microg_disabled);
                case 2 -> AndroidUtils.localized(context).getString(
                        R.string.installer_error_microg_not_allowed);
                case 3 -> AndroidUtils.localized(context).getString(
                        R.string.installer_error_microg_permission);
                case 4 -> AndroidUtils.localized(context).getString(
                        R.string.installer_error_bad_apks);
                case 5, 6 -> AndroidUtils.localized(context).getString(
                        R.string.installer_error_microg_unavailable);
                default -> AndroidUtils.localized(context).getString(
                        R.string.installer_error_microg_failed);
            };
        }
        String sessionId2 = session.sessionId;
        InstallLogEntry failed = new InstallLogEntry();
        failed.sessionId = sessionId2;
        failed.status = 5;
        failed.updatedAt = System.currentTimeMillis();
        failed.installPath = session.installPath;
        failed.errorMessage = localizedMessage;
        // The raw text is kept for details when present, otherwise the shown message is repeated.
        failed.errorDetails = rawMessage != null ? rawMessage : localizedMessage;
        failed.updatedAt = System.currentTimeMillis();
        server.publishState(sessionId2, failed);
        server.scheduleFinish(session);
    }
}
