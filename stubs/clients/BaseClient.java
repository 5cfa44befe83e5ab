// Stand-in for a Google Play services internal (not served by a reachable registry) that the
// telemetry branch of adb.pairing.ResolveCompletionListener compiles against; members used only.
package clients;

import api.ApiClient;

/** A Play services client with its connection state and call priority. */
public abstract class BaseClient implements ApiClient {
    public ClientState clientState;
    public int priority;

    public abstract boolean isReady();
}
