/*
 * Base for one-shot work submitted to a shared cached thread pool, wrapped in a TaskRunnable, with
 * a main-looper Handler available for posting back. Subclasses supply doInBackground, onError and
 * onSuccess.
 */
package app.jalnorix;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import app.tv.server.TaskRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask {

    public final static ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    public final static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public final Object input;
    public final AtomicBoolean running = new AtomicBoolean();
    public final AtomicBoolean started = new AtomicBoolean();

    public BackgroundTask(Object input) {
        this.input = input;
    }

    public abstract Object doInBackground(Object input)
            throws PackageManager.NameNotFoundException;

    public abstract void onError(Exception e);

    public abstract void onSuccess(Object result);

    public final void execute() {
        // The started flag is never reset here, so a second execute on the same instance throws
        // even after the first run has ended.
        if (started.get()) throw new IllegalStateException("Unable to execute a task that is already ongoing");
        started.set(true);
        EXECUTOR.submit(new TaskRunnable(28, this));
    }
}
