/*
 * Lets a dialog react to touches that land outside its content. The content bounds are the
 * android.R.id.content view's position shifted by the left and top insets given at construction.
 * Touches inside pass through unhandled. Touches outside go to the dialog's onTouchEvent as a
 * rewritten copy of the event.
 */
package app.dialog.touch;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class DialogTouchOutsideListener implements View.OnTouchListener {
  public final Dialog dialog;
  public final int insetLeft;
  public final int insetTop;
  public final int touchSlop;

  public DialogTouchOutsideListener(Dialog dialog, Rect insets) {
    this.dialog = dialog;
    this.insetLeft = insets.left;
    this.insetTop = insets.top;
    this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    View contentContainer = v.findViewById(android.R.id.content);
    float left = insetLeft + contentContainer.getLeft();
    float right = insetLeft + contentContainer.getWidth() + contentContainer.getLeft();
    float top = insetTop + contentContainer.getTop();
    float bottom = insetTop + contentContainer.getHeight() + contentContainer.getTop();

    RectF contentBounds = new RectF(left, top, right, bottom);
    if (contentBounds.contains(event.getX(), event.getY())) {
      return false;
    }

    // The copy is the one rewritten, so the event passed in keeps its original action and
    // location.
    MotionEvent cancelEvent = MotionEvent.obtain(event);
    // a released touch outside the content is reported as a touch outside
    if ((event.getAction() == MotionEvent.ACTION_UP)) {
      cancelEvent.setAction(MotionEvent.ACTION_OUTSIDE);
    }
    // before Pie, turn the event into a press just outside the window's touch slop
    if (Build.VERSION.SDK_INT < /* Build.VERSION_CODES.P */ 28) {
      // On SDK below 28 this overrides any OUTSIDE action set above, so each outside touch becomes
      // a down at (-slop-1, -slop-1). For example, a slop of 8 gives (-9, -9), one pixel past the
      // slop margin around the window.
      cancelEvent.setAction(MotionEvent.ACTION_DOWN);
      cancelEvent.setLocation(0 - touchSlop - 1, 0 - touchSlop - 1);
    }

    v.performClick();
    return dialog.onTouchEvent(cancelEvent);
  }
}
