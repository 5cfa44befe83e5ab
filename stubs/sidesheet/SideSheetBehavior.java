// Smallest declaration of a library internal (Material SideSheetBehavior) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package sidesheet;

public class SideSheetBehavior {
    public drag.DragHelper i;
    public int h;

    public void x(int state) {
    }

    public java.lang.ref.WeakReference p = new java.lang.ref.WeakReference(null);

    public void z(android.view.View view, int state, boolean animate) {
    }
}
