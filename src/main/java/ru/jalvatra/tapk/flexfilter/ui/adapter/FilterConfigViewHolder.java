package ru.jalvatra.tapk.flexfilter.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ru.jalvatra.tapk.flexfilter.config.core.FilterConfig;

/**
 * Shows one filter of a filter dialog and changes it in place when the user picks an option.
 */
public abstract class FilterConfigViewHolder extends RecyclerView.ViewHolder {

    public FilterConfigViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(FilterConfig config);
}
