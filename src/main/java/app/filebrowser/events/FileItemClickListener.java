package app.filebrowser.events;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told which row of the file browser's list was tapped.
 */
public interface FileItemClickListener {
    void onItemClicked(RecyclerView recyclerView, int position);
}
