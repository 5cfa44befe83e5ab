/*
 * Flattens a TreeCollector into one mixed list of rows for the install sheet and binds each row by
 * the type of its item. rebuildItems fills the list in display order, and getItemViewType maps
 * each item's class to one of four view types. onCreateViewHolder and onBindViewHolder then use
 * those types. Holders built on BaseChipViewHolder bind and unbind themselves, while everything
 * else is drawn by the plain RowHolder. Part checkboxes write straight into the FileItem's
 * included flag, and the expanded flag decides which language parts rebuildItems lists.
 */
package app.installer.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import filetree.ConfigKind;
import filetree.FileItem;
import filetree.Folder;
import filetree.TreeCollector;
import notice.InstallNotice;
import permissions.PermissionGroup;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.adapters.selection.SelectionTracker;

/**
 * Rows of the install sheet: the app header, an update's permission and SDK chips, the notices,
 * then each category of parts with its parts, the languages beyond the chosen ones behind a
 * toggle. A part's checkbox is its FileItem's included flag; required parts are locked.
 */
public final class InstallerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Holds, in order, the tree itself as the header row, an optional PermissionsItem, the tree's
     * extras, and then each folder followed by its parts and an optional language toggle.
     */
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

    /**
     * Replacing the tree rebuilds the whole list and redraws every row; a null tree leaves the
     * sheet empty.
     */
    public void bind(TreeCollector tree) {
        this.tree = tree;
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter itself; bind calls notifyDataSetChanged after it.
     */
    public void rebuildItems() {
        items.clear();
        if (tree == null) return;
        items.add(tree);
        PermissionGroup update = tree.store;
        // The permission and SDK row appears only when the update has something to show: a
        // non-empty permission list or either SDK change.
        if (update != null && (!update.permissions.isEmpty() || update.minSdkChange != null || update.targetSdkChange != null)) {
            items.add(new PermissionsItem(update));
        }
        items.addAll(tree.extras);
        for (Object node : tree.nodes) {
            Folder folder = (Folder) node;
            items.add(folder);
            int hidden = 0;
            for (Object child : folder.children) {
                FileItem item = (FileItem) child;
                // In a language folder of 5 parts, 2 of them included and not expanded, the 2
                // included parts get rows and hidden ends at 3. Every other folder lists all its
                // parts.
                if (expanded || folder.root != ConfigKind.CONFIG_LOCALE || item.isIncluded()) items.add(item);
                else hidden++;
            }
            // The toggle shows when parts are hidden, or when the list is expanded so it can be
            // folded again. A collapsed language folder whose parts are all included gets no
            // toggle.
            if (folder.root == ConfigKind.CONFIG_LOCALE && (expanded || hidden > 0)) items.add(new LocaleToggleState(hidden, expanded));
        }
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /** Language parts share a row two by two; every other row takes the full width. */
    public boolean isFullSpan(int position) {
        Object item = items.get(position);
        // Only FileItems whose own kind is the language kind share a row; headers, folders,
        // notices and toggles always take the full width.
        return !(item instanceof FileItem) || ((FileItem) item).kind.getKind() != ConfigKind.CONFIG_LOCALE;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Header is type 1, permissions 2 and language toggle 3. Notices, folders and parts all
        // fall to 0 and share RowHolder, so this must stay in step with onCreateViewHolder.
        return item instanceof TreeCollector ? 1 : item instanceof PermissionsItem ? 2 : item instanceof LocaleToggleState ? 3 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new AppHeaderViewHolder(this, inflater.inflate(R.layout.item_installerx_header, parent, false));
            case 2:
                return new PermissionsViewHolder(this, inflater.inflate(R.layout.item_installerx_permissions, parent, false));
            case 3:
                return new LocaleToggleViewHolder(this, inflater.inflate(R.layout.item_installerx_locale_toggle, parent, false));
            default:
                return new RowHolder(inflater.inflate(R.layout.item_installerx_row, parent, false));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only BaseChipViewHolder rows keep an item to release; RowHolder keeps none.
        if (holder instanceof BaseChipViewHolder) ((BaseChipViewHolder) holder).unbind();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Object item = items.get(position);
        if (viewHolder instanceof BaseChipViewHolder) {
            ((BaseChipViewHolder) viewHolder).bind(item);
            return;
        }
        RowHolder holder = (RowHolder) viewHolder;
        holder.checkBox.setVisibility(item instanceof FileItem ? View.VISIBLE : View.GONE);
        // The old listener is removed before setChecked, or a recycled checkbox would write the
        // new row's state into the previous part's FileItem.
        holder.checkBox.setOnCheckedChangeListener(null);
        String title;
        String subtitle = null;
        if (item instanceof InstallNotice) {
            title = ((InstallNotice) item).text;
        } else if (item instanceof Folder) {
            title = ((Folder) item).name;
            subtitle = ((Folder) item).description;
        } else {
            // Anything that is neither a notice nor a folder is taken as a FileItem.
            FileItem part = (FileItem) item;
            title = part.name;
            subtitle = part.description;
            holder.checkBox.setChecked(part.isIncluded());
            // A required part (excluded from choice) stays checked and locked.
            holder.checkBox.setEnabled(!part.isExcluded());
            // Only the flag changes, and the list is not rebuilt, so the hidden count of a
            // language folder stays as it was until the next rebuildItems.
            holder.checkBox.setOnCheckedChangeListener((button, checked) -> part.included = checked);
        }
        holder.title.setText(title);
        holder.subtitle.setText(subtitle);
        // Notices never carry a subtitle, so their subtitle view is always hidden.
        holder.subtitle.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class RowHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final TextView title;
        public final TextView subtitle;

        public RowHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox_installerx_part);
            title = itemView.findViewById(R.id.text_installerx_title);
            subtitle = itemView.findViewById(R.id.text_installerx_subtitle);
        }
    }
}
