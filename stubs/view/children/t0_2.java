// Smallest declaration of a library internal (core ViewCompat animator registry) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package view.children;

public abstract class t0_2 {
    public static Object a;

    public static b1_2 a(android.view.View view) {
        throw new UnsupportedOperationException();
    }
}
