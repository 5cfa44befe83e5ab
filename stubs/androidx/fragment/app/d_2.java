// Smallest declaration of a library internal (an androidx fragment runnable) that the merged
// library code in app.installer.UiActionHandler (its cancel callback) compiles against; the app's
// own jobs never run that branch.
package androidx.fragment.app;

public class d_2 implements Runnable {
    @Override
    public void run() {
    }
}
