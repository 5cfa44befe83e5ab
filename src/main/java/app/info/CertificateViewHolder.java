/*
 * Caches the title and field container of a certificate card. It keeps the owning adapter so
 * binding code can reach the CertificateActivity for strings and click handling.
 */
package app.info;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.jalvatra.tapk.R;

public final class CertificateViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final InfoAdapter2 adapter;
    public final LinearLayout fieldsContainer;

    public CertificateViewHolder(InfoAdapter2 adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.title = (TextView) itemView.findViewById(R.id.certificate_block_title);
        this.fieldsContainer = (LinearLayout) itemView.findViewById(R.id.certificate_fields_container);
    }
}
