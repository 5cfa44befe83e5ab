/*
 * Builds the help pager in code: a horizontal RecyclerView snapped to one page, a step label and
 * two buttons. position is the shared state; the scroll listener and state restoration write it,
 * and updateStep reads it. The button listeners are given this fragment.
 */
package app.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.UiUpdateRunnable;

import ru.jalvatra.tapk.R;

/**
 * Wireless ADB help: the slides of WirelessAdbHelpAdapter one page at a time, with back and next
 * buttons and the step number. The page survives recreation.
 */
public final class ListScrollState extends DialogFragment {
    /**
     * Zero-based index of the shown page; the label shows it plus one.
     */
    public int position;
    /**
     * Page count, taken from the adapter when the view is made.
     */
    public int count;
    public RecyclerView pager;
    public LinearLayoutManager layoutManager;
    public TextView stepView;
    public Button backButton;
    public Button nextButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        WirelessAdbHelpAdapter adapter = new WirelessAdbHelpAdapter(context,
                getResources().getStringArray(R.array.wireless_adb_help_captions),
                getResources().getStringArray(R.array.wireless_adb_help_images));
        count = adapter.getItemCount();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        pager.setAdapter(adapter);
        // Makes each fling or drag settle on a single page.
        new PagerSnapHelper().attachToRecyclerView(pager);
        // A swipe that settles on another page makes that page the step.
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Mid-scroll no page is completely visible and this returns NO_POSITION, so the
                // step changes only when the pager is idle on a whole page.
                int settled = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && settled != RecyclerView.NO_POSITION) {
                    position = settled;
                    updateStep();
                }
            }
        });
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        stepView = new TextView(context);
        stepView.setGravity(android.view.Gravity.CENTER);
        root.addView(stepView);
        LinearLayout buttons = new LinearLayout(context);
        backButton = new Button(context);
        backButton.setOnClickListener(new StepNavigationListener(this, 0));
        nextButton = new Button(context);
        nextButton.setOnClickListener(new StepNavigationListener(this, 1));
        // Zero width with weight 1 splits the row evenly between the two buttons.
        buttons.addView(backButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(nextButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        // The saved page is restored before updateStep, so the first label already reads, for
        // example, 3 / 5 rather than 1 / 5.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
        }
        updateStep();
        // Posted rather than run now, so it runs once the pager is attached and laid out. It
        // carries the restored page.
        pager.post(new UiUpdateRunnable(position, 2, this));
        return root;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a rotation would reopen the help on the first page.
        outState.putInt("position", position);
    }

    /** Called once the pager stands on the restored page. */
    public final void applyScroll() {
        updateStep();
    }

    /** Step text and button labels for the current page; the ends read Back and Done. */
    public final void updateStep() {
        // Position 2 of 5 pages reads 3 / 5.
        stepView.setText((position + 1) + " / " + count);
        backButton.setText(R.string.wireless_adb_help_back);
        // The last page, for example position 4 of 5, labels the next button Done. With count 0,
        // position 0 is at least -1, so it also reads Done.
        nextButton.setText(position >= count - 1 ? R.string.wireless_adb_help_done : R.string.wireless_adb_help_next);
    }
}
