/*
 * On each global focus change while the settings fragment has an activity, redraws the list and
 * may post follow-up tasks. When focus leaves the last list item and the bottom navigation has
 * focus but its settings item does not, it posts a task that involves both views. When the new
 * focus lies inside a list item, it posts a task for that view and the list.
 */
package app.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.TaskRunnable2;
import ru.jalvatra.tapk.R;

public final class FocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final MainSettingsFragment fragment;
    public final RecyclerView list;

    public FocusListener(MainSettingsFragment fragment, RecyclerView list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Returns early when the fragment is detached, since both view lookups need the activity.
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            RecyclerView list = this.list;
            list.invalidate();
            RecyclerView.ViewHolder viewHolder = null;
            if (oldFocus != null) {
                View itemView = list.findContainingItemView(oldFocus);
                if (itemView != null) {
                    // viewHolder stays null unless the old focus was inside a list item, which
                    // makes the first check below fail.
                    viewHolder = list.getChildViewHolder(itemView);
                }
            }

            View bottomNav = activity.findViewById(R.id.bottomnav_main);
            View settingsItem = activity.findViewById(R.id.menu_settings);
            // Only the last adapter item matches; with 10 items that is position 9.
            if (viewHolder != null
                && list.getAdapter() != null
                && viewHolder.getBindingAdapterPosition() == list.getAdapter().getItemCount() - 1
                && bottomNav != null
                && bottomNav.hasFocus()
                && settingsItem != null
                && !settingsItem.hasFocus()) {
                // Posting runs the task after the current focus change has finished instead of
                // inside this callback.
                settingsItem.post(new TaskRunnable2(bottomNav, 14, settingsItem));
            }

            if (newFocus != null && list.findContainingItemView(newFocus) != null) {
                newFocus.post(new TaskRunnable2(newFocus, 15, list));
            }
        }
    }
}
