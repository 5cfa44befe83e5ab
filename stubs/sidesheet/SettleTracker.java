// Smallest declaration of a library internal (Material SideSheetBehavior.StateSettlingTracker) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package sidesheet;

public class SettleTracker {
    public boolean posted;
    public Object behavior;
    public int targetState;

    public void continueSettlingToState(int state) {
    }
}
