/*
 * Wraps each StateObserver notification in a runnable that holds this forwarder, a case number and
 * the argument, then posts it to handler. The work then runs on the handler's thread rather than
 * the caller's, so handler must be assigned before the first notification.
 */
package backup;

import android.os.Handler;

import androidx.annotation.NonNull;

import adb.pairing.StateObserver;
import adb.pairing.ConnectionInfo;
import adb.pairing.ResolveCompletionListener;

public final class BackupEventForwarder implements StateObserver {

    public Handler handler;
    public StateObserver observer;

    @Override
    public final void notifyStateChanged(@NonNull ConnectionInfo connectionInfo) {
        handler.post(new ForwardRunnable(this, 1, connectionInfo));
    }

    @Override
    public final void notifyProgress(@NonNull ResolveCompletionListener resolveCompletionListener) {
        handler.post(new ForwardRunnable(this, 2, resolveCompletionListener));
    }
}
