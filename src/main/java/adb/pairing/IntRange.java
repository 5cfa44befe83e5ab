package adb.pairing;

public final class IntRange {

    /**
     * False only when the no-argument constructor was used; start and end then stay zero.
     */
    public final boolean isSet;
    public int start;
    public int end;

    public IntRange(int start, int end) {
        isSet = true;
        this.start = start;
        this.end = end;
    }

    // An empty range with no bounds set
    public IntRange() {
        isSet = false;
    }
}
