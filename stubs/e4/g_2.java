/*
 * Stand-in: the smallest declaration of Material's BottomSheetDialog internals (its cancel-on-touch-
 * outside flags) that a library branch of app.listeners.ViewClickListener2 reaches.
 */
package e4;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

public class g_2 extends AppCompatDialog {
    public boolean j, k, l;

    public g_2(Context context) {
        super(context);
    }
}
