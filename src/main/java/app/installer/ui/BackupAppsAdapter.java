/*
 * Shows one row per AppDetailsItem: the name (the package name when there is none), package,
 * version and code, and a Glide-loaded icon. A row also shows a mark when the app has backups, an
 * overlay when its package is selected, and an APKS chip for split apps. The constructor observes
 * the tracker's updates with the fragment and redraws every row on each change, so rows never hold
 * their own copy of the selection. items is read afresh on every bind and count.
 */
package app.installer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.List;

import backup.AppDetailsItem;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.adapters.selection.SelectionTracker;

/**
 * The backup tab's rows, one per app. selection and tracker are the same tracker, keyed by
 * package name.
 */
public final class BackupAppsAdapter extends RecyclerView.Adapter<BackupAppViewHolder> {
    /**
     * Holds AppDetailsItem objects; a new list shows only after the adapter is notified of the
     * change.
     */
    public List items = new ArrayList<>();
    public final Fragment fragment;
    public final SelectionTracker selection;
    public final SelectionTracker tracker;
    /** Told when a row gets focus; none by default. */
    public View.OnFocusChangeListener focusListener;

    public BackupAppsAdapter(Fragment fragment, SelectionTracker selection) {
        this.fragment = fragment;
        this.selection = selection;
        this.tracker = selection;
        // Any selection update redraws every row, since the changed package's position is not
        // looked up.
        selection.updates.observe(fragment, update -> notifyDataSetChanged());
    }

    @NonNull
    @Override
    public BackupAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BackupAppViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_backup_package, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BackupAppViewHolder holder, int position) {
        AppDetailsItem item = (AppDetailsItem) items.get(position);
        holder.nameView.setText(item.app.name != null ? item.app.name : item.app.packageName);
        holder.packageView.setText(item.app.packageName);
        // Example: versionName "1.2" and versionCode 12 give "1.2 (12)".
        holder.versionView.setText(item.app.versionName + " (" + item.app.versionCode + ")");
        // The placeholder shows until Glide delivers the app's icon.
        Glide.with(holder.iconView).load(item.app.iconUri).placeholder(R.drawable.ic_launcher_playstore).into(holder.iconView);
        holder.statusIcon.setVisibility(item.backupCount > 0 ? View.VISIBLE : View.GONE);
        holder.selectionOverlay.setVisibility(selection.isSelected(item.app.packageName) ? View.VISIBLE : View.GONE);
        // The chips are cleared first because a recycled row still holds the chips added for its
        // previous app.
        holder.featuresGroup.removeAllViews();
        if (item.split) {
            Chip chip = new Chip(holder.itemView.getContext());
            chip.setText(R.string.backup_export_format_apks);
            holder.featuresGroup.addView(chip);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
