package touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of a small control inside a list row. Kind 0 keeps the list from taking the
 * gesture over once the control is pressed; the control still gets its own click.
 */
public final class TouchConsumer implements View.OnTouchListener {
    public final int kind;

    public TouchConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && view.getParent() != null) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }
}
