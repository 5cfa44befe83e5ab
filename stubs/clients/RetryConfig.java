// Stand-in for a Google Play services internal (not served by a reachable registry) that the
// telemetry branch of adb.pairing.ResolveCompletionListener compiles against; members used only.
package clients;

/** When the calls of a Play services client are reported. */
public final class RetryConfig {
    public boolean enabled;
    public boolean timingEnabled;
    public int[] retryCodes;
    public int[] stopCodes;
    public int maxCalls;
}
