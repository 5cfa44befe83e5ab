// Smallest declaration of a library internal (lifecycle ProcessLifecycleOwner) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package androidx.lifecycle;

public class g0_2 {
    public int a;
    public int b;
    public boolean c;
    public boolean d;
    public LifecycleRegistry f;
}
