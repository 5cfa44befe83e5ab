// Smallest declaration of a library internal (Google Play services / AppCompat, not served by a
// reachable registry) that the merged library branches of app.listeners.TaskRunnable compile
// against; the app's own jobs never run those branches.
package core;

import java.util.concurrent.Executor;

public interface TaskExecutor extends Executor {
}
