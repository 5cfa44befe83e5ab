// Smallest declaration of a library internal (Google Play services / AppCompat, not served by a
// reachable registry) that the merged library branches of app.listeners.TaskRunnable compile
// against; the app's own jobs never run those branches.
package tasks;

import java.util.concurrent.Executor;

public final class TaskListener {
    public final Object handler;
    public final Object target;

    public TaskListener(Executor handler, Object target) {
        this.handler = handler;
        this.target = target;
    }
}
