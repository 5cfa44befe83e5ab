/*
 * Shows a sort filter as a title above a radio group, and rebuilds the group on every bind. A
 * click changes the config objects in place through onOptionClick and then rebinds this same
 * holder. The buttons, their checked state and the arrows are therefore redrawn from the config,
 * not kept from the radio group's own state.
 */
package ru.jalvatra.tapk.flexfilter.builtin.filter.sort.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ru.jalvatra.tapk.flexfilter.builtin.filter.sort.SortFilterConfig;
import ru.jalvatra.tapk.flexfilter.builtin.filter.sort.SortFilterConfigOption;
import ru.jalvatra.tapk.flexfilter.config.core.FilterConfig;
import ru.jalvatra.tapk.flexfilter.ui.adapter.FilterConfigViewHolder;

/**
 * The sort keys as radio buttons; the selected one carries an arrow for its direction.
 */
public class SortFilterConfigViewHolder extends FilterConfigViewHolder {
    private final TextView mTitle;
    private final RadioGroup mOptions;

    /**
     * The views are built in code: the given layout is made vertical, with the title added above
     * the group.
     */
    public SortFilterConfigViewHolder(LinearLayout itemView) {
        super(itemView);
        mTitle = new TextView(itemView.getContext());
        mOptions = new RadioGroup(itemView.getContext());
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.addView(mTitle);
        itemView.addView(mOptions);
    }

    @Override
    public void bind(FilterConfig filterConfig) {
        SortFilterConfig config = (SortFilterConfig) filterConfig;
        mTitle.setText(config.name());
        // The old buttons are removed first, so that a rebind, including the one after each click,
        // does not add a second set.
        mOptions.removeAllViews();
        for (SortFilterConfigOption option : config.options()) {
            RadioButton button = new RadioButton(itemView.getContext());
            // Only the selected key gets an arrow, and only when its direction may change: up when
            // ascending, down when descending. Every other key gets no suffix.
            String arrow = option.selected() && option.isSortDirectionChangeEnabled()
                    ? (option.ascending() ? " \u2191" : " \u2193") : "";
            button.setText(option.name() + arrow);
            button.setChecked(option.selected());
            // The lambda captures this option and this config, so the click acts on the same
            // objects the button was built from.
            button.setOnClickListener(v -> onOptionClick(this, option, config, v));
            mOptions.addView(button);
        }
    }

    /**
     * A click on the selected key turns its direction where that is allowed; a click on another
     * key selects it.
     */
    public static void onOptionClick(SortFilterConfigViewHolder holder, SortFilterConfigOption option, SortFilterConfig config, View view) {
        if (option.selected()) {
            if (option.isSortDirectionChangeEnabled())
                option.setAscending(!option.ascending());
        } else {
            option.setSelected();
        }
        // Rebinding is what shows the change, since the option objects hold no listeners that
        // would update the view.
        holder.bind(config);
    }
}
