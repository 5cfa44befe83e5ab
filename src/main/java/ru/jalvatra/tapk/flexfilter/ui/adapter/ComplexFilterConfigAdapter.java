/*
 * Shows filter configs in a RecyclerView. It asks the factory for a view type for each filter, has
 * the factory build holders for that type, and binds each holder to the filter at its position.
 * setFilters replaces the whole list and redraws every row.
 */
package ru.jalvatra.tapk.flexfilter.ui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.jalvatra.tapk.flexfilter.config.core.FilterConfig;

/**
 * The filters of a filter dialog, one row each, made by the dialog's view holder factory.
 */
public class ComplexFilterConfigAdapter extends RecyclerView.Adapter<FilterConfigViewHolder> {
    private final FilterConfigViewHolderFactory mFactory;
    /**
     * Starts empty, so the adapter reports zero rows before the first setFilters call. A list
     * passed later is held as it is, without a copy.
     */
    private List<FilterConfig> mFilters = new ArrayList<>();

    public ComplexFilterConfigAdapter(FilterConfigViewHolderFactory factory) {
        mFactory = factory;
    }

    public void setFilters(List<FilterConfig> filters) {
        mFilters = filters;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The factory picks the type from the filter, and createViewHolder receives that same
        // number back. The two factory methods must therefore agree on it.
        return mFactory.getViewType(mFilters.get(position));
    }

    @Override
    public FilterConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mFactory.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FilterConfigViewHolder holder, int position) {
        holder.bind(mFilters.get(position));
    }

    @Override
    public int getItemCount() {
        return mFilters.size();
    }
}
