/*
 * Maps a FilterConfig to a view type, then builds the FilterConfigViewHolder for that view type.
 */
package ru.jalvatra.tapk.flexfilter.ui.adapter;

import android.view.ViewGroup;

import ru.jalvatra.tapk.flexfilter.config.core.FilterConfig;

public interface FilterConfigViewHolderFactory {
    int getViewType(FilterConfig config);
    FilterConfigViewHolder createViewHolder(ViewGroup parent, int viewType);
}
