// Smallest declaration of a library internal (appcompat AppCompatDelegate.SerialExecutor) that the
// merged library code in app.listeners.TaskRunnable2 compiles against; the app's own jobs never run
// that branch.
package e;

public class t_2 {
    public void b() {
    }
}
