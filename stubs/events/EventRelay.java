// Smallest declaration of a library internal (a library event relay) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package events;

public class EventRelay {
    public Listener listener;

    public interface Listener {
        void onEvent();
    }
}
