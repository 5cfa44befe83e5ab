// Stand-in for a Google Play services internal (not served by a reachable registry) that the
// telemetry branch of adb.pairing.ResolveCompletionListener compiles against; members used only.
package errors;

/** A Play services connection result, by its error code. */
public final class ErrorResult {
    public int errorCode;
}
