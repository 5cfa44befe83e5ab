/*
 * Moves focus to a button when run. Kind 0 always requests focus; other kinds request it only if
 * isShown reports the button and all its ancestors visible.
 */
package app.listeners;

import android.view.View;
import android.widget.Button;

public final class FocusRunnable implements Runnable {
    public final int kind;
    public final Button button;

    public FocusRunnable(Button button, int kind) {
        this.kind = kind;
        this.button = button;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                button.requestFocus();
                return;
            default:
                View childAt = button;
                if (childAt.isShown()) {
                    childAt.requestFocus();
                    return;
                }
                return;
        }
    }
}
