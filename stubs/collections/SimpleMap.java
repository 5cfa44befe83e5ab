// Smallest declaration of a library internal (collection SimpleArrayMap) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package collections;

public class SimpleMap extends androidx.collection.SimpleArrayMap<Object, Object> {
}
