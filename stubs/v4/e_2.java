/*
 * Stand-in: the smallest declaration of Material's navigation menu item view that a library branch
 * of app.listeners.ViewClickListener2 reads.
 */
package v4;

import android.content.Context;
import android.widget.FrameLayout;

import k.p_2;

public class e_2 extends FrameLayout {
    public p_2 itemData;

    public e_2(Context context) {
        super(context);
    }

    public p_2 getItemData() {
        return itemData;
    }
}
