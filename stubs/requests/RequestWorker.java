// Stand-in for a Google Play services internal (not served by a reachable registry) that the
// telemetry branch of adb.pairing.ResolveCompletionListener compiles against; members used only.
package requests;

import api.ApiClient;

/** The manager's state of one Play services API. */
public final class RequestWorker {
    public ApiClient client;
    public int callCount;

    /** Takes a connection result, as app.info.RequestDispatcher hands it on. */
    public void onResult(app.common.ImageRequest result) {
    }
}
