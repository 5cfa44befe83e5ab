/*
 * Binds DialogItem rows into the RecyclerView of a single-choice bottom sheet. Each
 * OptionViewHolder keeps a reference to this adapter, and through it to the dialog, the options
 * and the listener.
 */
package app.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import ru.jalvatra.tapk.R;

/**
 * The rows of a single-choice bottom sheet. The row whose value equals selected is checked; a
 * disabled row is dimmed and ignores taps.
 */
public final class BottomSheetAdapter extends RecyclerView.Adapter<OptionViewHolder> {
    public final Context context;
    public final BottomSheetDialog dialog;
    /**
     * Raw list; onBindViewHolder casts each element to DialogItem.
     */
    public final ArrayList options;
    /**
     * Compared with DialogItem.value, not with the row position, so the checked row follows the
     * value wherever it sits in the list.
     */
    public final int selected;
    public final SelectionCallback listener;

    public BottomSheetAdapter(Context context, BottomSheetDialog dialog, ArrayList options, int selected, SelectionCallback listener) {
        this.context = context;
        this.dialog = dialog;
        this.options = options;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against parent for its layout params but not attached; RecyclerView
        // attaches it.
        return new OptionViewHolder(this, LayoutInflater.from(context).inflate(R.layout.item_bottom_sheet_option, parent, false));
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        DialogItem item = (DialogItem) options.get(position);
        holder.title.setText(item.title);
        holder.summary.setText(item.summary);
        // Visibility, check state, enabled state and alpha are each set in both directions,
        // because holders are reused for other rows and would otherwise keep the previous row's
        // state.
        holder.summary.setVisibility(item.summary == null ? View.GONE : View.VISIBLE);
        holder.icon.setImageDrawable(item.icon);
        holder.icon.setVisibility(item.icon == null ? View.GONE : View.VISIBLE);
        holder.radio.setChecked(item.value == selected);
        holder.radio.setEnabled(item.enabled);
        holder.itemView.setEnabled(item.enabled);
        holder.itemView.setAlpha(item.enabled ? 1f : 0.45f);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
