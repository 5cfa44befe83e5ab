/*
 * Immutable holder for a single int, fixed at construction.
 */
package app.jalnorix;

public final class IntBox {
        public final int value;

        public IntBox(int value) {
            this.value = value;
        }
    }
