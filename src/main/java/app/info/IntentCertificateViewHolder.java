/*
 * Caches the title and field container of one intents-screen card. It uses the same ids as the
 * certificate card, but the separate class lets InfoAdapter2 recognise mode-1 holders.
 */
package app.info;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.jalvatra.tapk.R;

public final class IntentCertificateViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final InfoAdapter2 adapter;
    public final LinearLayout fieldsContainer;

    public IntentCertificateViewHolder(InfoAdapter2 adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.title = (TextView) itemView.findViewById(R.id.certificate_block_title);
        this.fieldsContainer = (LinearLayout) itemView.findViewById(R.id.certificate_fields_container);
    }
}
