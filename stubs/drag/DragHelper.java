// Smallest declaration of a library internal (customview ViewDragHelper) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package drag;

public class DragHelper {
    public boolean continueSettling() {
        return false;
    }
}
