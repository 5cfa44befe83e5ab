// Stand-in for a Google Play services internal (not served by a reachable registry) that the
// telemetry branch of adb.pairing.ResolveCompletionListener compiles against; members used only.
package api;

import com.google.android.gms.common.api.Status;

/** A Play services API failure carrying its status. */
public class StatusException extends Exception {
    public Status status;
}
