package app.installer.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of the installer sheet that binds one item and lets go of it when recycled.
 */
public abstract class BaseChipViewHolder extends RecyclerView.ViewHolder {
    public BaseChipViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Object item);

    public abstract void unbind();
}
