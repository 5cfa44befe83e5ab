// Stand-in for a Google Play services internal (not served by a reachable registry) that the
// telemetry branch of adb.pairing.ResolveCompletionListener compiles against; members used only.
package requests;

import android.os.Handler;

import java.util.Map;

/** The Play services API manager: its workers by key and its handler. */
public abstract class RequestManager {
    public Map workers;
    public Handler handler;

    public abstract boolean isEnabled();
}
