/*
 * Runs one action on a view when posted: 0 requests focus, 1 requests layout, 2 shows the soft
 * keyboard with no flags, and any other value shows it with SHOW_IMPLICIT.
 */
package app.listeners;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ViewActionRunnable implements Runnable {

    public final View target;
    public final int action;

    public ViewActionRunnable(final View target, final int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                target.requestFocus();
                break;
            case 1:
                target.requestLayout();
                break;
            case 2:
                ((InputMethodManager) target.getContext()
                        .getSystemService("input_method"))
                        .showSoftInput(target, 0);
                break;
            default:
                androidx.core.content.ContextCompat
                        .getSystemService(
                                target.getContext(),
                                InputMethodManager.class)
                        .showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
                break;
        }
    }
}
