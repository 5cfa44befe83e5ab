/*
 * Dispatches view clicks by kind to one of eight behaviors on the target object. They are an
 * updates menu popup, a toggle of a selector between two values, and message dispatch for three
 * buttons. The rest are a conditional cancel of a dialog, forwarding to a preference click or an
 * action, collapsing a toolbar, and handling a menu item through the target's M and L.
 */
package app.listeners;

import android.content.res.TypedArray;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;

import androidx.appcompat.widget.PopupMenu;
import com.google.android.material.datepicker.l_2;
import e.j_2;
import j.a_2;
import k.p_2;
import v4.e_2;
import v4.g_2;
import v4.k_2;
import d4.b_2;

import ru.jalvatra.tapk.R;

public final class ViewClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickListener2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                UpdatesFragment fragment = (UpdatesFragment) this.target;
                PopupMenu popupMenuCompat = new PopupMenu(fragment.getActivity(), v);
                // Without updates the popup shows an empty menu. The item listener is a new f0_2
                // given 7 and this listener; DialogClickListener2 kind 0 expects an f0_2 whose
                // field b holds such a listener.
                if (fragment.updateManager.hasUpdates()) {
                    popupMenuCompat.getMenuInflater().inflate(R.menu.update_menu, popupMenuCompat.getMenu());
                }
                popupMenuCompat.setOnMenuItemClickListener(new androidx.lifecycle.f0_2(7, this));
                popupMenuCompat.show();
                return;
            }
            case 1: {
                l_2 materialDatePicker = (l_2) this.target;
                // Flips e between 2 and 1 through k, announcing the new mode through h or g; any
                // other value leaves it unchanged.
                int selector = materialDatePicker.e;
                if (selector == 2) {
                    materialDatePicker.k(1);
                    materialDatePicker.h.announceForAccessibility(materialDatePicker.getString(R.string.mtrl_picker_toggled_to_day_selection));
                    return;
                }
                if (selector == 1) {
                    materialDatePicker.k(2);
                    materialDatePicker.g.announceForAccessibility(materialDatePicker.getString(R.string.mtrl_picker_toggled_to_year_selection));
                    return;
                }
                return;
            }
            case 2: {
                j_2 dialog = (j_2) this.target;
                Message message = null;
                // The views i, l and o pair with the messages k, n and q. A copy from
                // Message.obtain is sent, so the stored message stays usable for later clicks.
                // Whatever was clicked, message 1 carrying b is then posted to G.
                if (v == dialog.i && dialog.k != null) {
                    message = Message.obtain(dialog.k);
                } else if (v == dialog.l && dialog.n != null) {
                    message = Message.obtain(dialog.n);
                } else if (v == dialog.o && dialog.q != null) {
                    message = Message.obtain(dialog.q);
                }
                if (message != null) {
                    message.sendToTarget();
                }
                dialog.G.obtainMessage(1, dialog.b).sendToTarget();
                return;
            }
            case 3: {
                e4.g_2 bottomSheetDialog = (e4.g_2) this.target;
                // Acts only when j is set and the dialog is showing. The attribute result is
                // cached in k, with l marking it as read and true as the default, and cancel runs
                // only when k is true.
                if (bottomSheetDialog.j && bottomSheetDialog.isShowing()) {
                    // Reads windowCloseOnTouchOutside once and caches it
                    if (!bottomSheetDialog.l) {
                        TypedArray obtainStyledAttributes = bottomSheetDialog.getContext().obtainStyledAttributes(new int[]{16843611});
                        bottomSheetDialog.k = obtainStyledAttributes.getBoolean(0, true);
                        obtainStyledAttributes.recycle();
                        bottomSheetDialog.l = true;
                    }
                    if (bottomSheetDialog.k) {
                        bottomSheetDialog.cancel();
                        return;
                    }
                }
                return;
            }
            case 4: {
                Preference preference = (Preference) this.target;
                // Forwards the click to the preference's own click handling.
                preference.performClick();
                return;
            }
            case 5: {
                a_2 action = (a_2) this.target;
                action.a();
                return;
            }
            case 6: {
                Toolbar toolbar = (Toolbar) this.target;
                // With no expanded item the click does nothing.
                toolbar.collapseActionView();
                return;
            }
            default: {
                // v must be an e_2 here. q reports whether the item was handled. A checkable item
                // is marked checked when it was not handled or is already checked; a null or
                // non-checkable item changes nothing.
                p_2 item = ((e_2) v).getItemData();
                b_2 navigationView = (b_2) this.target;
                g_2 menuHolder = navigationView.M;
                k_2 menuPresenter = navigationView.L;
                boolean handled = menuHolder.a.q(item, menuPresenter, 0);
                if (item != null && item.isCheckable()) {
                    if (!handled || item.isChecked()) {
                        navigationView.setCheckedItem(item);
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
