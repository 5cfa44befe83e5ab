/*
 * Finds the same title and field container views as the certificate card holder, once at
 * construction, and also stores the MultiTypeAdapter it was created with as owner.
 */
package app.info;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.installer.ui.MultiTypeAdapter;
import ru.jalvatra.tapk.R;

public final class CertificateOwnerViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout fieldsContainer;
    public final MultiTypeAdapter owner;
    public final TextView titleText;

    public CertificateOwnerViewHolder(MultiTypeAdapter multiTypeAdapter, View view) {
        super(view);
        this.owner = multiTypeAdapter;
        this.titleText = (TextView) view.findViewById(R.id.certificate_block_title);
        this.fieldsContainer = (LinearLayout) view.findViewById(R.id.certificate_fields_container);
    }
}
