// Stand-in for a Google Play services internal (not served by a reachable registry) that the
// telemetry branch of adb.pairing.ResolveCompletionListener compiles against; members used only.
package requests;

/** The key of a Play services API in the manager. */
public final class RequestKey {
}
