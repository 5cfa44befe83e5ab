/*
 * Pairs a key with any value, taking the value first, plus an enabled flag.
 */
package app.jalnorix;

public final class KeyValue {
    public final String key;
    public final Object value;
    public boolean enabled;

    public KeyValue(Object value, String key) {
        this.key = key;
        this.value = value;
    }
}
