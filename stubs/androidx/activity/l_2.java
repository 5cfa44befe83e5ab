// Smallest declaration of a library internal (activity FullyDrawnReporter executor) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package androidx.activity;

public class l_2 {
    public Runnable b;
}
