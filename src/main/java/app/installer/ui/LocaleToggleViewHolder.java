/*
 * Shows the row that expands or collapses the locale list. When expanded it shows the collapse
 * text with an up arrow, and when collapsed it shows a count-based plural text with a down arrow.
 * Clicks go to an ActionClickListener with code 3, and the visible text is reused as the row's
 * content description.
 */
package app.installer.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.ActionClickListener;

import ru.jalvatra.tapk.R;

/**
 * Renders the locale section toggle row.
 */
public final class LocaleToggleViewHolder extends BaseChipViewHolder {
    public final InstallerAdapter adapter;
    public final TextView toggleText;
    public final ImageView arrowView;

    public LocaleToggleViewHolder(InstallerAdapter adapter, View root) {
        super(root);
        this.adapter = adapter;
        toggleText = root.findViewById(R.id.tv_installerx_locale_toggle);
        arrowView = root.findViewById(R.id.iv_installerx_locale_toggle_arrow);
        root.setOnClickListener(new ActionClickListener(3, this));
    }

    @Override
    public final void bind(Object item) {
        LocaleToggleState state = (LocaleToggleState) item;
        if (state.expanded) {
            toggleText.setText(R.string.installerx_locale_toggle_collapse);
            arrowView.setImageResource(R.drawable.arrow_top);
        } else {
            Context ctx = adapter.context;
            // The count is passed twice: once to pick the plural form and once as the format
            // argument.
            toggleText.setText(ctx.getResources().getQuantityString(
                    R.plurals.installerx_locale_toggle_expand,
                    state.count,
                    state.count));
            arrowView.setImageResource(R.drawable.arrow_bottom);
        }
        // Read after setText, so the description always matches the text just shown.
        itemView.setContentDescription(toggleText.getText());
    }

    @Override
    public final void unbind() {
        // Cleared on unbind so a recycled row keeps no stale text, arrow or description.
        toggleText.setText(null);
        arrowView.setImageDrawable(null);
        itemView.setContentDescription(null);
    }
}
