package app.filebrowser;

import app.filebrowser.events.FileItemClickListener;

/**
 * The file list of the file browser; a tap on a row goes to itemClickListener.
 */
public abstract class FileAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<FileViewHolder> {
    public FileItemClickListener itemClickListener;
}
