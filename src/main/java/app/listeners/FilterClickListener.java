/*
 * Handles clicks for an UpdatesFragment, with the action picked by kind. Kind 0 switches the host
 * MainActivity to its settings tab. Any other kind rebuilds the update filter from the fragment's
 * preferences and opens a filter dialog on it. The new state and config are stored back into the
 * fragment's fields before the dialog opens, so the button tint and the dialog both use the
 * freshly built config.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import app.settings.filter.FilterState;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.flexfilter.builtin.DefaultFilterConfigViewHolderFactory;
import ru.jalvatra.tapk.flexfilter.ui.FilterDialog;
import ru.jalvatra.tapk.ui.activities.MainActivity;

public final class FilterClickListener implements View.OnClickListener
{
    public final UpdatesFragment fragment;
    public final int kind;

    public FilterClickListener(UpdatesFragment fragment, int kind)
    {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        switch (this.kind) {
        case 0:
            Fragment fragment = this.fragment;

            // When the host is another activity type, or getActivity returns null because the
            // fragment is detached, the click does nothing.
            if (fragment.getActivity() instanceof MainActivity) {
                ((MainActivity) fragment.getActivity()).openSettingsTab();
            }

            return;
        default:
            UpdatesFragment fragment1 = this.fragment;

            fragment1.filterState = new FilterState(fragment1.filterPrefs);
            // requireContext throws IllegalStateException when the fragment is not attached, so
            // this branch relies on an attached fragment.
            fragment1.filterConfig = fragment1.filterState.buildFilterConfig(fragment1.requireContext());

            // getView is null before the view is created or after it is destroyed. In that case
            // the tint refresh is skipped, but the dialog still opens.
            if (fragment1.getView() != null) {
                fragment1.updateFilterButtonTint((AppCompatImageButton) fragment1.getView().findViewById(R.id.button_update_filter));
            }

            FilterDialog.newInstance(
                fragment1.getString(R.string.backup_filter),
                fragment1.filterConfig,
                DefaultFilterConfigViewHolderFactory.class
            ).show(fragment1.getChildFragmentManager(), null);
        }
    }
}
