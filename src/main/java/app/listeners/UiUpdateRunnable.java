/*
 * Performs one small UI update on the payload object, with the int value read differently per
 * kind. The value is a progress value for the TV receive screen, an argument for a side sheet
 * behavior, a scroll position, a selected item, an app widget id, or an adapter position to focus.
 * The payload is cast according to kind, so a payload that does not match its kind throws
 * ClassCastException when run.
 */
package app.listeners;

import android.appwidget.AppWidgetManager;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.lifecycle.f0_2;

import sidesheet.SideSheetBehavior;

import java.util.concurrent.ExecutorService;

import app.ui.dialogs.ListScrollState;
import app.selection.ItemSelectionListener;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.TvReceiveActivity;
import ru.jalvatra.tapk.widgets.AvailableUpdatesWidgetProvider;

public final class UiUpdateRunnable implements Runnable
{
    public final Object payload;
    public final int value;
    public final int kind;

    public UiUpdateRunnable(int value, int kind, Object payload)
    {
        this.kind = kind;
        this.payload = payload;
        this.value = value;
    }

    @Override
    public final void run()
    {
        int kind = this.kind;
        int value = this.value;
        Object payload = this.payload;

        switch (kind) {
        case 0:
            TvReceiveActivity activity = (TvReceiveActivity) (((f0_2) payload).b);

            // Progress is ignored once the activity is finishing or its server is gone. Late
            // updates therefore cannot overwrite the status set by ReceiveStateRunnable.
            if (!activity.isFinishing() && activity.server != null) {
                activity.progressIndicator.setProgress(value);
                activity.statusView.setText(activity.getString(R.string.tv_receive_receiving_progress, value));
            }

            return;
        case 1:
            SideSheetBehavior behavior = (SideSheetBehavior) payload;
            View view = (View) behavior.p.get();

            // When p yields no view, the call to z is skipped.
            if (view != null) {
                behavior.z(view, value, false);
            }

            return;
        case 2:
            ListScrollState state = (ListScrollState) payload;
            // The position is stored in the state before scrolling, so applyScroll sees the new
            // value.
            state.position = value;
            LinearLayoutManager layoutManager = state.layoutManager;
            // Scroll to the position with zero offset, dropping any pending saved anchor
            layoutManager.scrollToPositionWithOffset(value, 0);
            state.applyScroll();
            return;
        case 3:
            ((ItemSelectionListener) payload).onItemSelected(value);
            return;
        case 4:
            AppWidgetManager appWidgetManager = (AppWidgetManager) payload;
            // value is the app widget id whose updates list is told its data changed.
            appWidgetManager.notifyAppWidgetViewDataChanged(value, R.id.widget_updates_list);
            return;
        default:
            RecyclerView.ViewHolder viewHolder = ((RecyclerView) payload).findViewHolderForAdapterPosition(value);

            // findViewHolderForAdapterPosition returns null when that position has no laid-out
            // view, so focus is requested only for a row that is currently laid out.
            if (viewHolder != null) {
                viewHolder.itemView.requestFocus();
            }
        }
    }
}
