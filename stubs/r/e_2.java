// Smallest declaration of a library internal (collection ArrayMap) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package r;

public class e_2 extends androidx.collection.ArrayMap<Object, Object> {
    public e_2(int capacity) {
        super(capacity);
    }
}
