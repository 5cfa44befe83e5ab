// Smallest declaration of a library internal (collection SimpleArrayMap) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package r;

public class j_2 extends androidx.collection.SimpleArrayMap<Object, Object> {
    public j_2(int capacity) {
        super(capacity);
    }

    public int d(Object key) {
        return indexOfKey(key);
    }

    public Object j(int index) {
        return valueAt(index);
    }

    public Object h(int index) {
        return removeAt(index);
    }
}
