// Stand-in for a Google Play services internal (not served by a reachable registry) that the
// telemetry branch of adb.pairing.ResolveCompletionListener compiles against; members used only.
package tasks;

import com.google.android.gms.tasks.Task;

/** Told when a Play services task completes. */
public interface CompletionListener {
    void onComplete(Task task);
}
