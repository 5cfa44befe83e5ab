/*
 * A RecyclerView adapter whose mode is fixed by its constructor. The no-argument form, type 0,
 * shows backup component rows: items may stay null, and host must be set to a LayoutInflater
 * before any row is created. The ServicesActivity form, type 1, starts with an empty items list of
 * ComponentGroup. It binds each group as one card and builds a child row for each FieldEntry. Each
 * field row shows a name, a value and up to three badges split from the entry detail.
 */
package app.installer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import adb.pairing.FileInfo;
import app.info.CertificateOwnerViewHolder;
import app.info.ComponentGroup;
import app.info.FieldEntry;
import app.listeners.SwitchClickListener;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.info.ServicesActivity;

public final class MultiTypeAdapter extends RecyclerView.Adapter {

    public final int type;
    public Object host;
    public List items;

    public MultiTypeAdapter() {
        // Both host and items are left null here and must be assigned by the caller.
        this.type = 0;
    }
    
    public MultiTypeAdapter(ServicesActivity activity) {
        this.type = 1;
        this.host = activity;
        this.items = new ArrayList();
    }
    
    public final int getItemCount() {
        return switch (type) {
            // Only type 0 guards against null items. Type 1 creates its list in the constructor.
            case 0 -> items == null? 0 : items.size();
            default -> items.size();
        };
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (type) {
            case 0:
                BackupComponentViewHolder backupComponentViewHolder = (BackupComponentViewHolder) holder;
                FileInfo component = (FileInfo) items.get(position);
                break;
            default:
                CertificateOwnerViewHolder vh = (CertificateOwnerViewHolder) holder;
                ComponentGroup group = (ComponentGroup) items.get(position);
                vh.titleText.setText(group.title);
                LinearLayout f = vh.fieldsContainer;
                // Field rows are rebuilt on every bind. Clearing first keeps a reused card from
                // keeping rows of an earlier group.
                f.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(f.getContext());

                Iterator iterator = group.items.iterator();
                while (iterator.hasNext()) {
                    FieldEntry entry = (FieldEntry) iterator.next();
                    
                    var rowView = inflater.inflate(R.layout.item_appinfo_certificate_field, f, false);

                    TextView nameTV = (TextView) rowView.findViewById(R.id.certificate_field_label);
                    TextView valueTV = (TextView) rowView.findViewById(R.id.certificate_field_value);

                    TextView badge1 = (TextView) rowView.findViewById(R.id.certificate_badge_primary);
                    TextView badge2 = (TextView) rowView.findViewById(R.id.certificate_badge_secondary);
                    TextView badge3 = (TextView) rowView.findViewById(R.id.certificate_badge_tertiary);

                    nameTV.setText(entry.name);
                    valueTV.setText(entry.value);

                    TextView[] badges = new TextView[] { badge1, badge2, badge3 };
                    for (int i = 0; i < 3; i++) {
                        // All badges are hidden first so a reused row keeps none
                        // from an earlier entry.
                        badges[i].setVisibility(View.GONE);
                    }

                    // "A · B · C · D" gives four parts, and only A, B and C are shown. An empty
                    // detail gives [""], so one empty badge is made visible.
                    String[] detailParts = entry.detail.split(" · ");
                    for (int i = 0; i < 3 && i < detailParts.length; i++) {
                        badges[i].setText(detailParts[i]);
                        badges[i].setVisibility(View.VISIBLE);
                    }

                    // Each field row gets its own listener, carrying the holder, the code 7 and
                    // that row's entry.
                    rowView.setOnClickListener(
                            new SwitchClickListener(vh, 7, entry));
                    f.addView(rowView);
                }
                break;
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (type) {
            case 0:
                // host is cast to LayoutInflater here, so type 0 fails if host holds anything
                // else.
                View itemView = ((LayoutInflater) host).inflate(R.layout.item_backup_component, parent, false);
                var backupComponentViewHolder = new BackupComponentViewHolder(itemView);
                // Component rows are not focusable, so focus skips over them.
                itemView.setFocusable(false);
                return backupComponentViewHolder;
            default:
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.item_appinfo_certificate, parent, false);
                // The certificate card holder is given this adapter.
                return new CertificateOwnerViewHolder(this, view);
        }
    }
}
