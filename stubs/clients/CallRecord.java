// Stand-in for a Google Play services internal (not served by a reachable registry) that the
// telemetry branch of adb.pairing.ResolveCompletionListener compiles against; members used only.
package clients;

/** One reported Play services call. */
public final class CallRecord {
    public final int requestId;
    public final int statusCode;
    public final int errorCode;
    public final long startTime;
    public final long endTime;
    public final String method;
    public final String detail;
    public final int priority;
    public final int latencyMs;

    public CallRecord(int requestId, int statusCode, int errorCode, long startTime, long endTime,
                      String method, String detail, int priority, int latencyMs) {
        this.requestId = requestId;
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.startTime = startTime;
        this.endTime = endTime;
        this.method = method;
        this.detail = detail;
        this.priority = priority;
        this.latencyMs = latencyMs;
    }
}
