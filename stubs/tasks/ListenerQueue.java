// Smallest declaration of a library internal (the listener queue of a Google Play services task)
// that the merged library branch of app.listeners.TaskRunnable compiles against; the app's own
// jobs never run that branch.
package tasks;

public interface ListenerQueue {
    void c(Object listener);
}
