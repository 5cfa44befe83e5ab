// Smallest declaration of a library internal (collection LongSparseArray) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package r;

public class g_2 {
    public boolean a;
    public Object[] c = new Object[0];

    public int h() {
        return c.length;
    }

    public Object i(int index) {
        return c[index];
    }
}
