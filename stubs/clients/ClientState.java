// Stand-in for a Google Play services internal (not served by a reachable registry) that the
// telemetry branch of adb.pairing.ResolveCompletionListener compiles against; members used only.
package clients;

/** The connection state of a Play services client. */
public final class ClientState {
    public RetryConfig retryConfig;
}
