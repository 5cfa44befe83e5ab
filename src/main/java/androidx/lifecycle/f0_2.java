package androidx.lifecycle;

/**
 * The app's merged "kind + target" callback: {@code a} picks the job and {@code b} holds the
 * object it acts for. Kind 6 only carries the TvReceiveActivity that the upload server reports to.
 */
public final class f0_2 {
    public final int a;
    public final Object b;

    public f0_2(int a, Object b) {
        this.a = a;
        this.b = b;
    }
}
