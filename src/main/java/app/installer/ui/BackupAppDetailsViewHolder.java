package app.installer.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row of the per-app backup screen, bound to its item and unbound when recycled. */
public abstract class BackupAppDetailsViewHolder extends RecyclerView.ViewHolder {
    public BackupAppDetailsViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Object item);

    public abstract void unbind();
}
