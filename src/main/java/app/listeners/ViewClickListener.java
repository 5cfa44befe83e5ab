/*
 * Opens the updates fragment's attention dialog on a click. Both kinds do the same thing, and both
 * pass the view captured at construction, not the clicked view.
 */
package app.listeners;

import android.view.View;

public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final UpdatesFragment owner;
    public final View view;

    public ViewClickListener(UpdatesFragment owner, View view, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                owner.showAttentionDialog(this.view);
                return;
            default:
                owner.showAttentionDialog(this.view);
                return;
        }
    }
}
