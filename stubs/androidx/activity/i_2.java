// Smallest declaration of a library internal (a library Runnable) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package androidx.activity;

public class i_2 implements Runnable {
    public i_2(int kind, Object owner) {
    }

    @Override
    public void run() {
    }
}
