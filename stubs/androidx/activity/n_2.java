// Smallest declaration of a library internal (activity ComponentActivity helper) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package androidx.activity;

public class n_2 {
    public static void b(n_2 target) {
    }
}
