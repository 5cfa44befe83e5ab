// Stand-in for a Google Play services internal (not served by a reachable registry) that the
// telemetry branch of adb.pairing.ResolveCompletionListener compiles against; members used only.
package requests;

import clients.CallRecord;

/** A call record queued for reporting, with the reporting limits. */
public final class ReportMessage {
    public final CallRecord record;
    public final int totalRetries;
    public final int backoffMs;
    public final int maxCalls;

    public ReportMessage(CallRecord record, int totalRetries, int backoffMs, int maxCalls) {
        this.record = record;
        this.totalRetries = totalRetries;
        this.backoffMs = backoffMs;
        this.maxCalls = maxCalls;
    }
}
