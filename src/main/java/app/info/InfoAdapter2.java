/*
 * Feeds the RecyclerView of both the certificate screen (mode 0) and the intents screen (mode 1),
 * fixed by which constructor is used. Position 0 is always a header filled from packageName with
 * the app's icon, label and package name. Each later position i shows items[i - 1] as a card with
 * one inflated row per field. In mode 0 those items are CertificateSection objects; in mode 1 they
 * are IntentSection objects. onCreateViewHolder picks holder classes by mode and view type, and
 * onBindViewHolder works out what to draw from the holder's class. Owners assign items and
 * packageName and then notify the adapter.
 */
package app.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ReportActivity;
import app.listeners.SwitchClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.info.CertificateActivity;
import ru.jalvatra.tapk.ui.activities.info.IntentsActivity;

public final class InfoAdapter2 extends RecyclerView.Adapter {
    /**
     * Typed as ReportActivity but holds the activity passed to the constructor. Binding code casts
     * it back to CertificateActivity or IntentsActivity according to mode.
     */
    public final ReportActivity activity;
    public final int mode;

    /**
     * Replaced wholesale by owners. The element type depends on mode, and in mode 1 the list must
     * be an ArrayList because of the casts below.
     */
    public List items = new ArrayList<>();
    /**
     * Read by header binding for the package lookup and as fallback text.
     */
    public String packageName;

    private static final int TYPE_HEADER = 0;

    private static final int TYPE_SECTION = 1;


    public InfoAdapter2(CertificateActivity certificateActivity) {
        super();
        this.mode = 0;
        this.activity = certificateActivity;
    }

    public InfoAdapter2(IntentsActivity intentsActivity) {
        super();
        this.mode = 1;
        this.activity = intentsActivity;
    }

    @Override
    public final int getItemCount() {
        switch (mode) {
            case 0:
                // One extra row for the header, so an empty items list still gives a count of 1.
                return items.size() + 1;
            default:
                return ((ArrayList) items).size() + 1;
        }
    }

    @Override
    public final int getItemViewType(int i) {
        switch (mode) {
            case 0:
                // For example, with three sections positions 0 to 3 exist: 0 is the header and 1
                // to 3 are sections.
                return i == 0 ? TYPE_HEADER : TYPE_SECTION;
            default:
                return i == 0 ?  TYPE_HEADER : 1;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        IntentSection intentSection;
        switch (mode) {
            case 0:
                if (!(holder instanceof HeaderViewHolder)) {
                    if (holder instanceof CertificateViewHolder) {
                        CertificateViewHolder certificateViewHolder = (CertificateViewHolder) holder;
                        // Shifted by one for the header, so position 1 shows items[0].
                        CertificateSection certificateSection = (CertificateSection) items.get(i - 1);
                        certificateViewHolder.title.setText(certificateSection.title);
                        LinearLayout linearLayout = certificateViewHolder.fieldsContainer;
                        // Holders are recycled, so rows from a previously bound section must be
                        // cleared or they would pile up.
                        linearLayout.removeAllViews();
                        LayoutInflater from = LayoutInflater.from(linearLayout.getContext());
                        Iterator it = certificateSection.fields.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                CertificateEntry detailField = (CertificateEntry) it.next();
                                // Inflated without attaching so the container's layout params
                                // apply, then added explicitly below.
                                View inflate = from.inflate(R.layout.item_appinfo_certificate_field_detail, (ViewGroup) linearLayout, false);
                                TextView textView = (TextView) inflate.findViewById(R.id.certificate_field_label);
                                TextView textView2 = (TextView) inflate.findViewById(R.id.certificate_field_value);
                                textView.setText(detailField.label);
                                textView2.setText(detailField.value);
                                // Monospace is used for rows that CertificateLoadTask flagged,
                                // such as hashes and the serial number.
                                textView2.setTypeface(detailField.monospace ? Typeface.MONOSPACE : Typeface.DEFAULT);
                                // Each row gets a SwitchClickListener of kind 4 with its field,
                                // plus a tap-to-copy content description.
                                inflate.setOnClickListener(new SwitchClickListener(certificateViewHolder, 4, detailField));
                                inflate.setContentDescription(((CertificateActivity) certificateViewHolder.adapter.activity).getString(R.string.app_info_cert_tap_to_copy));
                                linearLayout.addView(inflate);
                            }
                            else return;
                        }
                    }
                    // A holder of any other class is left unbound.
                    return;
                }
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                String str = this.packageName;
                TextView textView3 = headerViewHolder.appCodeName;
                TextView textView4 = headerViewHolder.appName;
                InfoAdapter2 adapter = headerViewHolder.adapter;
                try {
                    CertificateActivity certificateActivity = (CertificateActivity) adapter.activity;
                    // If the package is not found, the label shows the package name and the second
                    // line is cleared. The icon view is left as it was.
                    ApplicationInfo applicationInfo = certificateActivity.getPackageManager().getApplicationInfo(str, 0);
                    Drawable applicationIcon = certificateActivity.getPackageManager().getApplicationIcon(applicationInfo);
                    headerViewHolder.logo.setImageDrawable(applicationIcon);
                    textView4.setText(certificateActivity.getPackageManager().getApplicationLabel(applicationInfo));
                    textView3.setText(str);
                    return;
                } catch (PackageManager.NameNotFoundException e) {
                    textView4.setText(str);
                    textView3.setText("");
                    return;
                }
            default:
                if (!(holder instanceof IntentHeaderViewHolder)) {
                    if (holder instanceof IntentCertificateViewHolder) {
                        IntentCertificateViewHolder certificateHolder = (IntentCertificateViewHolder) holder;
                        // The same header offset as in mode 0, with the items list read as an
                        // ArrayList.
                        intentSection = (IntentSection) ((ArrayList) items).get(i - 1);
                        certificateHolder.title.setText(intentSection.title);
                        LinearLayout linearLayout2 = certificateHolder.fieldsContainer;
                        linearLayout2.removeAllViews();
                        LayoutInflater from2 = LayoutInflater.from(linearLayout2.getContext());
                        Iterator it2 = intentSection.fields.iterator();
                        while (it2.hasNext()) {
                            CertificateField2 field2 = (CertificateField2) it2.next();
                            View inflate2 = from2.inflate(R.layout.item_appinfo_certificate_field_detail, linearLayout2, false);
                            TextView textView5 = (TextView) inflate2.findViewById(R.id.certificate_field_label);
                            TextView textView6 = (TextView) inflate2.findViewById(R.id.certificate_field_value);
                            textView5.setText(field2.label);
                            textView6.setText(field2.value);
                            // Intent rows always use the default typeface and a kind-5 listener,
                            // and get no content description.
                            textView6.setTypeface(Typeface.DEFAULT);
                            inflate2.setOnClickListener(new SwitchClickListener(certificateHolder, 5, field2));
                            linearLayout2.addView(inflate2);
                        }
                    }
                    return;
                }
                IntentHeaderViewHolder headerViewHolder2 = (IntentHeaderViewHolder) holder;
                String str2 = this.packageName;
                TextView textView7 = headerViewHolder2.appCodeName;
                TextView textView8 = headerViewHolder2.appName;
                InfoAdapter2 adapter2 = headerViewHolder2.adapter;
                try {
                    IntentsActivity intentsActivity = (IntentsActivity) adapter2.activity;
                    ApplicationInfo applicationInfo2 = intentsActivity.getPackageManager().getApplicationInfo(str2, 0);
                    headerViewHolder2.logo.setImageDrawable(intentsActivity.getPackageManager().getApplicationIcon(applicationInfo2));
                    textView8.setText(intentsActivity.getPackageManager().getApplicationLabel(applicationInfo2));
                    textView7.setText(str2);
                    return;
                } catch (PackageManager.NameNotFoundException e2) {
                    // This fallback works like mode 0: package name as the label, an empty second
                    // line, and the icon untouched.
                    textView8.setText(str2);
                    textView7.setText("");
                    return;
                }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate;
        RecyclerView.ViewHolder holder;
        switch (mode) {
            case 0:
                LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
                // TYPE_HEADER gets the header layout, and any other type gets a certificate card.
                if (i == TYPE_HEADER) {
                    inflate = from.inflate(R.layout.item_appinfo_header_view, viewGroup, false);
                    holder = new HeaderViewHolder(this, inflate);
                } else {
                    inflate = from.inflate(R.layout.item_appinfo_certificate, viewGroup, false);
                    holder = new CertificateViewHolder(this, inflate);
                }
                return holder;
            default:
                LayoutInflater from2 = LayoutInflater.from(viewGroup.getContext());
                // Mode 1 uses the same two layouts but the Intent* holder classes, so binding can
                // tell the modes apart by holder type.
                return i == 0 ? new IntentHeaderViewHolder(this, from2.inflate(R.layout.item_appinfo_header_view, viewGroup, false)) : new IntentCertificateViewHolder(this, from2.inflate(R.layout.item_appinfo_certificate, viewGroup, false));
        }
    }
}
