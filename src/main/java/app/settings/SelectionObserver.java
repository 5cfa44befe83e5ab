/*
 * Switches the backup screen's bars each time the selection changes. With at least one key
 * selected, it hides selectionBar, shows bottomBar with a count, turns the button into an
 * accent-coloured, clickable clear button, and animates the fragment's bottom bar into place. With
 * none selected, it reverses the visibility, restores the search icon in the secondary text
 * colour, and makes the button unclickable.
 */
package app.settings;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashSet;

import app.jalnorix.AndroidUtils;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.adapters.selection.SelectionUpdate;

public final class SelectionObserver implements androidx.lifecycle.Observer {
    public final BackupFragment fragment;
    public final View selectionBar;
    public final View bottomBar;
    public final TextView countView;
    public final ImageButton clearButton;

    public SelectionObserver(BackupFragment backupFragment, View selectionBar,
                             View bottomBar, TextView countView, ImageButton clearButton) {
        this.fragment = backupFragment;
        this.selectionBar = selectionBar;
        this.bottomBar = bottomBar;
        this.countView = countView;
        this.clearButton = clearButton;
    }

    @Override
    public final void onChanged(Object value) {
        // The value must be a SelectionUpdate; its key set size is the number of selected items.
        SelectionUpdate update = (SelectionUpdate) value;
        int size = ((HashSet) update.state.keys).size();
        BackupFragment fragment = this.fragment;
        View selectionBar = this.selectionBar;
        View bottomBar = this.bottomBar;
        TextView countView = this.countView;
        ImageButton clearButton = this.clearButton;
        if (size > 0) {
            selectionBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            // The count is formatted with the default locale; e.g. 3 keys give "3" followed by the
            // selected text.
            countView.setText(String.format("%d %s", Integer.valueOf(((HashSet) update.state.keys).size()),
                    fragment.getString(R.string.selected)));
            clearButton.setClickable(true);
            clearButton.setImageResource(R.drawable.ic_clear_selection);
            clearButton.setColorFilter(AndroidUtils.resolveColor(fragment.requireContext(), R.attr.colorAccent));
            // Animates fragment.bottomBar, the fragment's own field rather than the bottomBar
            // passed in, to translationY 0 over 200 ms.
            fragment.bottomBar.animate().setDuration(200L).translationY(0).start();
        } else {
            selectionBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            // The empty state shows a bare "0" without the selected label.
            countView.setText("0");
            clearButton.setClickable(false);
            clearButton.setImageResource(R.drawable.ic_search);
            clearButton.setColorFilter(AndroidUtils.resolveColor(fragment.requireContext(), android.R.attr.textColorSecondary));
            fragment.bottomBar.clearAnimation();
        }
    }
}
