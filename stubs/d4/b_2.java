/*
 * Stand-in: the smallest declaration of Material's NavigationView internals (its menu and presenter)
 * that a library branch of app.listeners.ViewClickListener2 reaches.
 */
package d4;

import android.content.Context;
import android.view.MenuItem;
import android.widget.FrameLayout;

import v4.g_2;
import v4.k_2;

public class b_2 extends FrameLayout {
    public g_2 M;
    public k_2 L;

    public b_2(Context context) {
        super(context);
    }

    public void setCheckedItem(MenuItem item) {
    }
}
