/*
 * Holds the views of one app row in a BackupAppsAdapter list and wires the row container's focus,
 * long-click and click events. Each listener gets a kind code and this holder, and the code picks
 * the branch that handles a BackupAppViewHolder.
 */
package app.installer.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;

import app.listeners.ActionClickListener;
import ru.jalvatra.tapk.R;

public final class BackupAppViewHolder extends RecyclerView.ViewHolder {

    public final BackupAppsAdapter owner;
    public final TextView nameView;
    public final TextView versionView;
    public final TextView packageView;
    public final ChipGroup featuresGroup;
    public final AppCompatImageView iconView;
    public final View selectionOverlay;
    public final ImageView statusIcon;

    public BackupAppViewHolder(BackupAppsAdapter owner, View itemView) {
        super(itemView);
        this.owner = owner;
        nameView = itemView.findViewById(R.id.tv_app_name);
        versionView = itemView.findViewById(R.id.tv_app_version);
        packageView = itemView.findViewById(R.id.tv_app_package);
        iconView = itemView.findViewById(R.id.iv_app_icon);
        selectionOverlay = itemView.findViewById(R.id.overlay_backup_package_selection);
        statusIcon = itemView.findViewById(R.id.iv_backup_status);
        // Kind 0 makes FocusChangeListener and LongClickListener cast their target back to
        // BackupAppViewHolder.
        itemView.findViewById(R.id.container_backup_package).setOnFocusChangeListener(new FocusChangeListener(0, this));
        itemView.findViewById(R.id.container_backup_package).setOnLongClickListener(new LongClickListener(0, this));
        itemView.findViewById(R.id.container_backup_package).setOnClickListener(new ActionClickListener(2, this));
        featuresGroup = itemView.findViewById(R.id.rv_backup_app_features);
        // The chip group is kept out of focus so focus stays on the row container.
        featuresGroup.setFocusable(false);
    }
}
