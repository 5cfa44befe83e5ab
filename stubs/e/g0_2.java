// Smallest declaration of a library internal (appcompat AppCompatDelegateImpl) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package e;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class g0_2 {
    public Object w;
    public Window l_3;
    public Runnable x;
    public View v;
    public view.children.b1_2 y;
    public Object u;
    public ViewGroup B;

    public abstract void L();
}
