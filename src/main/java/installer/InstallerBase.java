package installer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.jalnorix.KeyValue;
import installstate.InstallLogEntry;
import installstate.InstallRequest;

/**
 * Common part of the install back ends. A request is registered with createSession and run by
 * commitSession; each state it goes through is published to the session list that the installer
 * tab observes, and the end of an install to the events it reacts to.
 */
public abstract class InstallerBase {
    /** Latest state of each session, in start order. */
    public static final MutableLiveData<ArrayList<InstallLogEntry>> SESSIONS = new MutableLiveData<>(new ArrayList<>());
    /** "package_installed" (value: the package) and "installation_failed" (value: the session id). */
    public static final MutableLiveData<KeyValue> EVENTS = new MutableLiveData<>();
    private static final LinkedHashMap<String, InstallLogEntry> states = new LinkedHashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Context context;
    /** Requests not yet committed, by session id (shell back ends: by package name). */
    public final ConcurrentHashMap<String, InstallRequest> pendingRequests = new ConcurrentHashMap<>();

    public InstallerBase(Context context) {
        this.context = context.getApplicationContext();
    }

    public String createSession(InstallRequest request) {
        String sessionId = UUID.randomUUID().toString();
        pendingRequests.put(sessionId, request);
        return sessionId;
    }

    public abstract void commitSession(String sessionId);

    /** Called when a PACKAGE_ADDED broadcast names a package. */
    public void onPackageAdded(String packageName) {
    }

    public void publishState(String sessionId, InstallLogEntry entry) {
        if (entry.sessionId == null) entry.sessionId = sessionId;
        synchronized (states) {
            InstallLogEntry previous = states.get(sessionId);
            if (entry.installPath == null && previous != null) entry.installPath = previous.installPath;
            if (entry.packageName == null && previous != null) entry.packageName = previous.packageName;
            // A session that starts again (a shell install of the same package) moves to the end.
            if (entry.status == 2) states.remove(sessionId);
            states.put(sessionId, entry);
            SESSIONS.postValue(new ArrayList<>(states.values()));
        }
        if (entry.status == 4) postEvent(new KeyValue(entry.packageName, "package_installed"));
        else if (entry.status == 5) postEvent(new KeyValue(sessionId, "installation_failed"));
    }

    private static void postEvent(KeyValue event) {
        mainHandler.post(() -> EVENTS.setValue(event));
    }
}
