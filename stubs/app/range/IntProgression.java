// Smallest declaration of a library class (Kotlin's kotlin.ranges.IntProgression, whose first and
// last Java code cannot reach as fields) that the merged library code in app.range.IntRange
// extends; nothing in the app uses that class.
package app.range;

public class IntProgression {
    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int first, int last, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.first = first;
        this.last = last;
        this.step = step;
    }

    /** Whether no value lies between first and last in the step's direction. */
    public boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }
}
