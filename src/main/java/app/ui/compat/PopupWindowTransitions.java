/*
 * Static wrappers that pass enter and exit transitions straight to a PopupWindow's own setters and
 * add no logic of their own.
 */
package app.ui.compat;

import android.transition.Transition;
import android.widget.PopupWindow;

/**
 * Call-through class to set popup window transitions.
 */
public abstract class PopupWindowTransitions {

    public static void setEnterTransition(PopupWindow popupWindow, Transition transition) {
        popupWindow.setEnterTransition(transition);
    }

    public static void setExitTransition(PopupWindow popupWindow, Transition transition) {
        popupWindow.setExitTransition(transition);
    }
}
