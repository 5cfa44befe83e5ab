/*
 * Download-button handler for an update row that opens a PopupMenu anchored on the clicked view.
 * Mode 0, used for inactive items, inflates item_update_menu2; any other mode inflates
 * item_update_menu. Menu clicks go to a listener built from this object with code 8 or 9
 * respectively.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.updates.UpdateItem;
import ru.jalvatra.tapk.R;

public final class UpdateMenuListener implements View.OnClickListener {
    public final int mode;
    public final UpdateItem item;
    public final UpdateItemView owner;

    public UpdateMenuListener(UpdateItemView owner, UpdateItem item, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0 -> {
                // The popup takes the owner's FragmentActivity as its context.
                PopupMenu popup = new PopupMenu(this.owner.fragmentManager, v);
                popup.inflate(R.menu.item_update_menu2);
                popup.setOnMenuItemClickListener(new androidx.lifecycle.f0_2(8, this));
                popup.show();
            }

            default -> {
                PopupMenu popup = new PopupMenu(this.owner.fragmentManager, v);
                popup.inflate(R.menu.item_update_menu);
                popup.setOnMenuItemClickListener(new androidx.lifecycle.f0_2(9, this));
                popup.show();
            }
        }
    }
}
