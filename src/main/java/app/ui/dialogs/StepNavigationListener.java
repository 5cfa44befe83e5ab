/*
 * Back and next buttons for a stepped pager held by ListScrollState. Action 0 steps back and
 * dismisses on the first step; any other action steps forward and dismisses on the last. After a
 * move, the pager scrolls to the new position and updateStep runs so the step display keeps up.
 */
package app.ui.dialogs;

import android.view.View;

public final class StepNavigationListener implements View.OnClickListener {
    public final int action;
    public final ListScrollState fragment;

    public StepNavigationListener(ListScrollState fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ListScrollState fragment = this.fragment;
                int position = fragment.position;
                if (position == 0) {
                    fragment.dismiss();
                    return;
                }
                // The clamp keeps position within 0..count-1; for example, position 5 with count 3
                // goes to 2, not 4.
                fragment.position = Math.max(0, Math.min(position - 1, fragment.count - 1));
                fragment.pager.smoothScrollToPosition(this.fragment.position);
                this.fragment.updateStep();
                return;
            default:
                ListScrollState nextFragment = this.fragment;
                int currentPosition = nextFragment.position;
                // With count 0 or 1, count - 1 is at most 0, so every position dismisses instead
                // of advancing.
                if (currentPosition >= nextFragment.count - 1) {
                    nextFragment.dismiss();
                    return;
                }
                // For example, position 1 with count 4 moves to 2.
                nextFragment.position = Math.max(0, Math.min(currentPosition + 1, nextFragment.count - 1));
                nextFragment.pager.smoothScrollToPosition(this.fragment.position);
                this.fragment.updateStep();
                return;
        }
    }
}
