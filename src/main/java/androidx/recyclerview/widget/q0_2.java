package androidx.recyclerview.widget;

/**
 * The file picker's sort, decoded from its raw value (com.bumptech.glide.d_2.decodeSort): a is what it
 * sorts by (0 name, 1 date, 2 size) and b the order (0 ascending, 1 descending).
 */
public final class q0_2 {
    public final int a;
    public final int b;

    public q0_2(int a, int b) {
        this.a = a;
        this.b = b;
    }
}
