/*
 * Caches the title and field container of an item_appinfo_certificate card; InfoAdapter mode 0
 * clears that container and refills it with one row per field on each bind.
 */
package app.info;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.jalvatra.tapk.R;

public final class CertificateBlockViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout fieldsContainer;
    public final TextView titleText;

    public CertificateBlockViewHolder(View view) {
        super(view);
        this.titleText = (TextView) view.findViewById(R.id.certificate_block_title);
        this.fieldsContainer = (LinearLayout) view.findViewById(R.id.certificate_fields_container);
    }
}
