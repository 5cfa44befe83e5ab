package app.filebrowser;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One row of the file browser's list.
 */
public class FileViewHolder extends RecyclerView.ViewHolder {
    public FileViewHolder(View itemView) {
        super(itemView);
    }
}
