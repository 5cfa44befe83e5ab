/*
 * Holds the views of one option row. They are looked up once, when the holder is made, so each
 * bind only has to set them.
 */
package app.ui.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ActionClickListener;

import ru.jalvatra.tapk.R;

/** A row of the single-choice bottom sheet; a tap goes through ActionClickListener 10. */
public final class OptionViewHolder extends RecyclerView.ViewHolder {
    public final BottomSheetAdapter adapter;
    public final TextView title;
    public final TextView summary;
    public final ImageView icon;
    public final RadioButton radio;

    public OptionViewHolder(BottomSheetAdapter adapter, View itemView) {
        super(itemView);
        // Kept so that code given only the holder can reach the adapter's dialog, options and
        // listener.
        this.adapter = adapter;
        this.title = itemView.findViewById(R.id.option_title);
        this.summary = itemView.findViewById(R.id.option_summary);
        this.icon = itemView.findViewById(R.id.option_icon);
        this.radio = itemView.findViewById(R.id.option_radio);
        // Set once per holder rather than in each bind, and given the holder itself, through which
        // the adapter is reachable.
        itemView.setOnClickListener(new ActionClickListener(10, this));
    }
}
