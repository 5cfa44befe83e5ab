// Smallest declaration of a library internal (a RecyclerView helper) that the merged library
// code in app.installer.ui.ActionReceiver (kind 3) compiles against; the app's own jobs never
// run that branch.
package androidx.recyclerview.widget;

public class v_2 {
    public void v() {
    }
}
