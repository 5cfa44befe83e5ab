// Stand-in for a Google Play services internal (not served by a reachable registry) that the
// telemetry branch of adb.pairing.ResolveCompletionListener compiles against; members used only.
package tasks;

import com.google.android.gms.tasks.Task;

/** The Play services task implementation, with its cancelled flag. */
public abstract class TaskImpl extends Task {
    public boolean canceled;
}
