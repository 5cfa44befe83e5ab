/*
 * Caches the title view and field container of a certificate block layout, found once by id, so
 * binding code does not repeat the lookups.
 */
package app.info;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.jalvatra.tapk.R;

public final class CertificateBlockViewHolder2 extends RecyclerView.ViewHolder {
    public final TextView title;
    public final LinearLayout fieldsContainer;

    public CertificateBlockViewHolder2(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.certificate_block_title);
        fieldsContainer = (LinearLayout) view.findViewById(R.id.certificate_fields_container);
    }
}
