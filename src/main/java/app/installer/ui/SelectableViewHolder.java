/*
 * Holds a part row's checkbox and gives row taps to SwitchClickListener with kind 2. The listener
 * receives this holder, so it can reach the adapter and its selection tracker through it.
 */
package app.installer.ui;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.SwitchClickListener;
import ru.jalvatra.tapk.R;

/** A part row whose tap toggles the part's selection in the adapter's tracker. */
public final class SelectableViewHolder extends RecyclerView.ViewHolder {
    public final InstallerAdapter adapter;
    public final CheckBox checkBox;

    public SelectableViewHolder(View itemView, InstallerAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        this.checkBox = itemView.findViewById(R.id.checkbox_installerx_part);
        itemView.setOnClickListener(new SwitchClickListener(this, itemView, 2));
    }
}
