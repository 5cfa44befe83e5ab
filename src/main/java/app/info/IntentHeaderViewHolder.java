/*
 * Holds the icon, label and package-name views of the intents-screen header row. The adapter
 * reference lets binding reach the IntentsActivity and its PackageManager.
 */
package app.info;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.jalvatra.tapk.R;

public final class IntentHeaderViewHolder extends RecyclerView.ViewHolder {
    public final ImageView logo;
    public final TextView appName;
    public final TextView appCodeName;
    public final InfoAdapter2 adapter;

    public IntentHeaderViewHolder(InfoAdapter2 adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.logo = (ImageView) itemView.findViewById(R.id.logo);
        this.appName = (TextView) itemView.findViewById(R.id.appname);
        this.appCodeName = (TextView) itemView.findViewById(R.id.appcodename);
    }
}
