/*
 * Looks up the name, description and warning views once per inflated permission row, for granted
 * and denied layouts alike; InfoAdapter checks warningButton for null, since a layout lacking that
 * id yields null.
 */
package app.info;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.jalvatra.tapk.R;

public final class PermissionViewHolder extends RecyclerView.ViewHolder {
    public final TextView descText;
    public final TextView nameText;
    public final TextView warningButton;

    public PermissionViewHolder(View view) {
        super(view);
        this.nameText = (TextView) view.findViewById(R.id.nameView);
        this.descText = (TextView) view.findViewById(R.id.descView);
        this.warningButton = (TextView) view.findViewById(R.id.warning_button);
    }
}
