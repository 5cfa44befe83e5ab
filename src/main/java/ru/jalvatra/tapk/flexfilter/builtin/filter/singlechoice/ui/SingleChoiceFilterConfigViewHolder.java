/*
 * Lays out a title and a horizontal RadioGroup inside the given vertical LinearLayout, and
 * rebuilds the buttons from the config on each bind. A click selects the option in the config and
 * then binds again, so the buttons shown after a click reflect the model rather than the radio
 * group's own state.
 */
package ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice.SingleChoiceFilterConfig;
import ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice.SingleChoiceFilterConfigOption;
import ru.jalvatra.tapk.flexfilter.config.core.FilterConfig;
import ru.jalvatra.tapk.flexfilter.ui.adapter.FilterConfigViewHolder;

/**
 * The filter's name over one radio button per option.
 */
public class SingleChoiceFilterConfigViewHolder extends FilterConfigViewHolder {
    private final TextView mTitle;
    private final RadioGroup mOptions;

    public SingleChoiceFilterConfigViewHolder(LinearLayout itemView) {
        super(itemView);
        mTitle = new TextView(itemView.getContext());
        mOptions = new RadioGroup(itemView.getContext());
        mOptions.setOrientation(RadioGroup.HORIZONTAL);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.addView(mTitle);
        itemView.addView(mOptions);
    }

    @Override
    public void bind(FilterConfig filterConfig) {
        SingleChoiceFilterConfig config = (SingleChoiceFilterConfig) filterConfig;
        mTitle.setText(config.name());
        // Removes the buttons of a previous bind, since a holder is reused for other configs.
        mOptions.removeAllViews();
        for (SingleChoiceFilterConfigOption option : config.options()) {
            RadioButton button = new RadioButton(itemView.getContext());
            button.setText(option.name());
            button.setChecked(option.selected());
            // A disabled filter still shows its choice, but its buttons ignore clicks.
            button.setEnabled(config.isEnabled());
            button.setOnClickListener(v -> onOptionClick(this, config, option, v));
            mOptions.addView(button);
        }
    }

    public static void onOptionClick(SingleChoiceFilterConfigViewHolder holder, SingleChoiceFilterConfig config, SingleChoiceFilterConfigOption option, View view) {
        option.setSelected();
        // Rebinding redraws every button from the model, so the previously checked one is
        // unchecked.
        holder.bind(config);
    }
}
