// Smallest declaration of a library internal (Google Play services / AppCompat, not served by a
// reachable registry) that the merged library branches of app.listeners.TaskRunnable compile
// against; the app's own jobs never run those branches.
package tasks;

import com.google.android.gms.tasks.Task;

public abstract class TaskResult extends Task {
    public ListenerQueue listeners;

    public abstract void setException(Exception exception);

    public abstract void setResult(Object result);

    public abstract void notifyListeners();
}
