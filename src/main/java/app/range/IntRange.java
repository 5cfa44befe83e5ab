/*
 * Closed int range in which first greater than last means empty. equals and hashCode ignore step
 * and treat all empty ranges as one value. For that reason every empty range hashes to -1, which
 * keeps hashCode consistent with equals.
 */
package app.range;

public final class IntRange extends IntProgression {

    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int i, int i2, int i3) {
        super(i, i2, i3);
    }

    public final boolean contains(int value) {
        // Both ends are inclusive, and step is not considered.
        return first <= value && value <= last;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            // Two empty ranges are equal regardless of their bounds.
            if (!isEmpty() || !((IntRange) obj).isEmpty()) {
            	IntRange other = (IntRange) obj;
            	int otherFirst = other.first;
                return first == otherFirst && last == other.last;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For example, 2..5 hashes to 2*31+5 = 67.
        return (first * 31) + last;
    }

    @Override
    public final boolean isEmpty() {
        return first > last;
    }

    @Override
    public final String toString() {
        return first + ".." + last;
    }
}
