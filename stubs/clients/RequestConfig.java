// Stand-in for a Google Play services internal (not served by a reachable registry) that the
// telemetry branch of adb.pairing.ResolveCompletionListener compiles against; members used only.
package clients;

/** The global settings of Play services call reporting. */
public final class RequestConfig {
    public boolean enabled;
    public boolean timingEnabled;
    public int totalRetries;
    public int backoffMs;
    public int maxCalls;
}
