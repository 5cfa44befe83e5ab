/*
 * Holds the icon, label and package-name views of the header row at position 0 in certificate
 * mode. The adapter reference gives binding code the activity whose PackageManager fills these
 * views.
 */
package app.info;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.jalvatra.tapk.R;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final ImageView logo;
    public final TextView appName;
    public final TextView appCodeName;
    public final InfoAdapter2 adapter;

    public HeaderViewHolder(InfoAdapter2 adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.logo = (ImageView) itemView.findViewById(R.id.logo);
        this.appName = (TextView) itemView.findViewById(R.id.appname);
        this.appCodeName = (TextView) itemView.findViewById(R.id.appcodename);
    }
}
