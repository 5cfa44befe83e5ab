package ru.jalvatra.tapk.adapters.selection;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose rows can be selected by key (getTitle): the rows are redrawn when the selection
 * changes while the owner is active.
 */
public abstract class SelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final SelectionTracker selection;

    public SelectionAdapter(SelectionTracker selection, LifecycleOwner owner) {
        this.selection = selection;
        selection.updates.observe(owner, update -> notifyDataSetChanged());
    }

    /** The selection key of a row. */
    public abstract String getTitle(int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setActivated(selection.isSelected(getTitle(position)));
    }
}
