/*
 * Handles a click on an update row by passing the owning view's context, the row view as anchor
 * and the item's package name to AndroidUtils.showAppInfo, with the flag set to true.
 */
package app.listeners;

import android.view.View;

import app.updates.UpdateItem;
import app.jalnorix.AndroidUtils;

public final class AppInfoClickListener implements View.OnClickListener {
    public final UpdateItemView owner;
    public final View anchor;
    public final UpdateItem item;

    public AppInfoClickListener(UpdateItemView owner, View anchor, UpdateItem item) {
        this.owner = owner;
        this.anchor = anchor;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        AndroidUtils.showAppInfo(
                owner.getContext(),
                anchor,
                item.packageName,
                true
        );
    }
}
