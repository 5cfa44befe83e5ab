/*
 * Maps each filter config to a view type and builds the matching holder, each one inside a new
 * LinearLayout with fixed padding.
 */
package ru.jalvatra.tapk.flexfilter.builtin;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice.SingleChoiceFilterConfig;
import ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice.ui.SingleChoiceFilterConfigViewHolder;
import ru.jalvatra.tapk.flexfilter.builtin.filter.sort.SortFilterConfig;
import ru.jalvatra.tapk.flexfilter.builtin.filter.sort.ui.SortFilterConfigViewHolder;
import ru.jalvatra.tapk.flexfilter.config.core.FilterConfig;
import ru.jalvatra.tapk.flexfilter.ui.adapter.FilterConfigViewHolder;
import ru.jalvatra.tapk.flexfilter.ui.adapter.FilterConfigViewHolderFactory;

/**
 * View holders of the built-in filters: single choice (type 0) and sort (type 1).
 */
public class DefaultFilterConfigViewHolderFactory implements FilterConfigViewHolderFactory {

    @Override
    public int getViewType(FilterConfig config) {
        // Checked in this order, so a config that matched both classes would get type 0.
        if (config instanceof SingleChoiceFilterConfig)
            return 0;
        if (config instanceof SortFilterConfig)
            return 1;
        // Any other config class fails here, before a holder is asked for.
        throw new IllegalArgumentException("Unsupported FilterConfig class: " + config.getClass().getCanonicalName());
    }

    @Override
    public FilterConfigViewHolder createViewHolder(ViewGroup parent, int viewType) {
        LinearLayout itemView = new LinearLayout(parent.getContext());
        // Raw pixels, not dp: 32 left and right, 16 top and bottom.
        itemView.setPadding(32, 16, 32, 16);
        if (viewType == 0)
            return new SingleChoiceFilterConfigViewHolder(itemView);
        // Every view type other than 0, not just 1, gets a sort holder.
        return new SortFilterConfigViewHolder(itemView);
    }
}
