/*
 * Relays each ResultHandler callback (a result, a Uri or a cancellation) to another thread. It
 * does this by posting a runnable that carries this forwarder and the callback's argument to
 * handler, so handler must be assigned before the first callback arrives.
 */
package backup;

import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;

import app.listeners.TaskRunnable2;

import app.tv.server.TaskRunnable;

import adb.pairing.ResultHandler;

import results.BackupInfo;
import results.BackupResult;

public final class BackupCallbackForwarder implements ResultHandler {

    public BackupInfo listener;
    public Handler handler;

    @Override
    public final void onResult(@NonNull BackupResult result) {
        handler.post(new TaskRunnable2(this, 29, result));
    }

    @Override
    public final void onUri(@NonNull Uri uri) {
        handler.post(new ForwardRunnable(this, 0, uri));
    }

    @Override
    public final void onCancelled() {
        handler.post(new TaskRunnable(29, this));
    }
}
