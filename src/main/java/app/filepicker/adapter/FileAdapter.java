/*
 * Binds the built-in picker's FileEntry rows to an inflated item layout and hands each tap to the
 * owning FilePickerDialog. Each bind sets the label (displayName, else name) and a folder or file
 * icon. It also tags the icon with the entry's path, which ApkIconLoader later reads to put in an
 * APK's icon. The checkbox state comes from the static FileOperations.selectedFiles map on every
 * bind, so a tick survives recycling, scrolling and switching views. dialog is set after
 * construction; while it is null, taps are dropped.
 */
package app.filepicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.filepicker.FilePickerDialog;
import app.filepicker.SortSelectedListener;
import app.filepicker.model.FileEntry;
import app.filepicker.model.FileOperations;
import app.filepicker.model.FilePickerConfig;
import ru.jalvatra.tapk.R;

/**
 * Rows of the built-in picker, for the folder view (folderView) or the APK view: icon, name (an
 * APK's label when read) and, for files, the checkbox of the shared selection. A tap goes to the
 * dialog.
 */
public final class FileAdapter extends RecyclerView.Adapter<FileAdapter.Holder> {
    /**
     * Holds FileEntry objects, which onBindViewHolder casts each one to.
     */
    public final ArrayList items;
    public final Context context;
    public final FilePickerConfig config;
    public final boolean folderView;
    public final int spanCount;
    public SortSelectedListener listener;
    public FilePickerDialog dialog;

    public FileAdapter(ArrayList items, Context context, FilePickerConfig config, boolean folderView, int spanCount) {
        this.items = items;
        this.context = context;
        this.config = config;
        this.folderView = folderView;
        this.spanCount = spanCount;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_file_picker, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FileEntry entry = (FileEntry) items.get(position);
        holder.name.setText(entry.displayName != null ? entry.displayName : entry.name);
        holder.icon.setImageResource(entry.directory ? R.drawable.ic_file_picker_folder : R.drawable.ic_file_picker_file);
        // The path tag tells ApkIconLoader which file the row shows, and lets a late icon result
        // be matched against the row's current file.
        holder.icon.setTag(entry.path);
        // Hidden for folders and in single-select mode (selectMode 0), so a tick appears only on
        // files and only when many may be picked.
        holder.check.setVisibility(entry.directory || config.selectMode == 0 ? View.GONE : View.VISIBLE);
        holder.check.setChecked(FileOperations.selectedFiles.containsKey(entry.path));
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not captured at bind time, because the
            // row may have moved since; NO_POSITION is returned while the row is being removed or
            // before a pending layout.
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION && dialog != null) dialog.onItemClicked((RecyclerView) holder.itemView.getParent(), at);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;
        public final CheckBox check;

        public Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.file_picker_icon);
            name = itemView.findViewById(R.id.file_picker_name);
            check = itemView.findViewById(R.id.file_picker_check);
        }
    }
}
