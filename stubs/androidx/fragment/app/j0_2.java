// Smallest declaration of a library internal (fragment FragmentActivity host callbacks) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package androidx.fragment.app;

public class j0_2 {
    public void invalidateOptionsMenu() {
    }
}
