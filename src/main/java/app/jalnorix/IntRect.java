/*
 * Mutable rectangle of four int edges; the no-argument constructor leaves every edge at zero.
 */
package app.jalnorix;

public final class IntRect {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public IntRect() {
        }

        public IntRect(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
