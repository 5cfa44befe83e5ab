/*
 * Steps through ints from first towards last by step, giving boxed values from next and plain ints
 * from nextInt. Iteration ends only when the current value equals last, so last must be reachable
 * from first in whole steps.
 */
package app.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator {

    public final int step;
    public final int last;
    public boolean hasNext;
    public int next;


    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean nonEmpty = true;
        // The iterator is empty when the step points away from last: first above last for a
        // positive step, or first below last otherwise. An empty iterator parks next at last with
        // hasNext false, so nextInt throws at once, e.g. for (5, 1, 1).
        if (step <= 0 ? first < last : first > last) {
            nonEmpty = false;
        }
        this.hasNext = nonEmpty;
        this.next = !nonEmpty ? last : first;
    }

    @Override
    public final boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public final Object next() {
        return Integer.valueOf(nextInt());
    }

    public final int nextInt() {
        int i = this.next;
        if (i == this.last) {
            // The last value is returned once, then the iterator is exhausted.
            if (this.hasNext != true) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
        } else {
            // Example with (1, 5, 2): it returns 1, then 3, then 5, and after 5 hasNext is false.
            this.next = this.step + i;
        }
        return i;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
