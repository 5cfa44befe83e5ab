package gestures;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of a list row. Kind 1 hands the touches that start on the target view (the row's
 * close button) to that view, so the button reacts even where the row lies over it.
 */
public final class TouchRelay implements View.OnTouchListener {
    public final int kind;
    public final View target;
    public boolean relaying;

    public TouchRelay(int kind, View target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onTouch(View row, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect bounds = new Rect();
            target.getHitRect(bounds);
            relaying = target.getParent() == row && target.isEnabled() && bounds.contains((int) event.getX(), (int) event.getY());
        }
        if (!relaying) return false;
        MotionEvent local = MotionEvent.obtain(event);
        local.offsetLocation(-target.getLeft(), -target.getTop());
        target.dispatchTouchEvent(local);
        local.recycle();
        return true;
    }
}
