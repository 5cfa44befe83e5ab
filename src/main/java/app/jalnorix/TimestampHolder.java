/*
 * Mutable holder for one long timestamp, zero until assigned.
 */
package app.jalnorix;

public final class TimestampHolder {
    public long timestamp;
}
