/*
 * Opens or closes the component search on each click, by flipping the activity's searchOpen flag.
 * The activity then redraws the search card and filters its list again. Closing clears both the
 * stored query and the text field before the filter runs, so the list is refiltered with an empty
 * query.
 */
package installer;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import ru.jalvatra.tapk.ui.activities.info.ServicesActivity;

/**
 * Opens or closes the component search card. Closing clears the query, so the list shows all
 * components of the chosen filter again.
 */
public final class SearchToggleListener implements View.OnClickListener {
    public final ServicesActivity activity;
    public final View card;
    public final EditText input;
    public final ImageButton clear;
    public final ImageButton toggle;
    public final int mode;

    public SearchToggleListener(ServicesActivity activity, View card, EditText input, ImageButton clear, ImageButton toggle, int mode) {
        this.activity = activity;
        this.card = card;
        this.input = input;
        this.clear = clear;
        this.toggle = toggle;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        ServicesActivity activity = this.activity;
        activity.searchOpen = !activity.searchOpen;
        if (!activity.searchOpen) {
            // Both the stored query and the text field are cleared, so applyFilter runs with an
            // empty query and the input does not show old text.
            activity.searchQuery = "";
            input.setText("");
        }
        // The card is redrawn first and the list is filtered afterwards, with the query as it now
        // stands.
        activity.updateSearchUi(card, input, clear, toggle);
        activity.applyFilter();
    }
}
