/*
 * Shows one chosen child of a frame layout by id and hides the others.
 */
package ru.jalvatra.tapk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ViewSwitcherLayout extends FrameLayout {

    public ViewSwitcherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children whose id equals viewId become VISIBLE and the rest GONE. If no child matches, all
     * end up hidden.
     */
    public void setShownView(int viewId) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child.getId() == viewId ? VISIBLE : GONE);
        }
    }
}
