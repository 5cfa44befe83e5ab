package app.installer.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.metadata.InstallMetadata;
import filetree.ConfigKind;
import filetree.FileItem;
import filetree.Folder;
import filetree.TreeCollector;
import notice.InstallNotice;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.adapters.selection.SelectionTracker;

/**
 * Rows of the install sheet: the app header, the notices, then each category of parts with its
 * parts. A part's checkbox is its FileItem's included flag; required parts are locked.
 */
public final class InstallerAdapter extends RecyclerView.Adapter<InstallerAdapter.RowHolder> {
    public final Context context;
    public final LayoutInflater inflater;
    public final ArrayList items = new ArrayList();
    public TreeCollector tree;
    /** Whether the language parts beyond the chosen ones are listed. */
    public boolean expanded;
    /** Whether the header row offers to delete the source file after the install. */
    public boolean deleteEnabled;
    /** Selected part paths, for rows that toggle through SelectableViewHolder. */
    public final SelectionTracker tracker = new SelectionTracker(null);

    public InstallerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void bind(TreeCollector tree) {
        this.tree = tree;
        rebuildItems();
        notifyDataSetChanged();
    }

    public void rebuildItems() {
        items.clear();
        if (tree == null) return;
        items.add(tree.settings);
        items.addAll(tree.extras);
        for (Object node : tree.nodes) {
            Folder folder = (Folder) node;
            items.add(folder);
            for (Object child : folder.children) {
                FileItem item = (FileItem) child;
                if (expanded || folder.root != ConfigKind.CONFIG_LOCALE || item.isIncluded()) items.add(item);
            }
        }
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /** Language parts share a row two by two; every other row takes the full width. */
    public boolean isFullSpan(int position) {
        Object item = items.get(position);
        return !(item instanceof FileItem) || ((FileItem) item).kind.getKind() != ConfigKind.CONFIG_LOCALE;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(inflater.inflate(R.layout.item_installerx_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Object item = items.get(position);
        holder.checkBox.setVisibility(item instanceof FileItem ? View.VISIBLE : View.GONE);
        holder.icon.setVisibility(View.GONE);
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.itemView.setOnClickListener(null);
        String title;
        String subtitle = null;
        if (item instanceof InstallMetadata) {
            InstallMetadata metadata = (InstallMetadata) item;
            title = metadata.label != null ? metadata.label : metadata.packageName;
            subtitle = metadata.packageName + "\n" + metadata.versionName + " (" + metadata.versionCode + ")";
            if (metadata.iconUri != null) {
                holder.icon.setImageURI(metadata.iconUri);
                holder.icon.setVisibility(View.VISIBLE);
            }
            if (tree.store != null) subtitle = context.getString(R.string.installerx_update_from, subtitle,
                    tree.store.packageInfo.versionName);
        } else if (item instanceof InstallNotice) {
            title = ((InstallNotice) item).text;
        } else if (item instanceof Folder) {
            title = ((Folder) item).name;
            subtitle = ((Folder) item).description;
            if (((Folder) item).root == ConfigKind.CONFIG_LOCALE) {
                holder.itemView.setOnClickListener(v -> {
                    expanded = !expanded;
                    rebuildItems();
                    notifyDataSetChanged();
                });
            }
        } else {
            FileItem part = (FileItem) item;
            title = part.name;
            subtitle = part.description;
            holder.checkBox.setChecked(part.isIncluded());
            // A required part (excluded from choice) stays checked and locked.
            holder.checkBox.setEnabled(!part.isExcluded());
            holder.checkBox.setOnCheckedChangeListener((button, checked) -> part.included = checked);
        }
        holder.title.setText(title);
        holder.subtitle.setText(subtitle);
        holder.subtitle.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class RowHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final android.widget.ImageView icon;
        public final TextView title;
        public final TextView subtitle;

        public RowHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox_installerx_part);
            icon = itemView.findViewById(R.id.image_installerx_icon);
            title = itemView.findViewById(R.id.text_installerx_title);
            subtitle = itemView.findViewById(R.id.text_installerx_subtitle);
        }
    }
}
