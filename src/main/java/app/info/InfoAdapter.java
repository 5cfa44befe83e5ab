/*
 * Serves three different lists through one RecyclerView adapter, selected by mode: certificate
 * blocks with label, value and optional progress rows, sections of bullet lines, or the permission
 * screen's rows. For modes 0 and 1 the caller assigns a List to data before the list is laid out;
 * the PermissionsActivity constructor sets mode 2 and data together. In mode 2, getItemViewType
 * sorts rows into an app header, text headings and granted or denied permissions,
 * onCreateViewHolder inflates a layout per type, and onBindViewHolder fills each holder according
 * to its class.
 */
package app.info;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;
import java.util.List;

import app.listeners.ActionClickListener2;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.info.PermissionsActivity;

public final class InfoAdapter extends RecyclerView.Adapter {
    // mode 0: list of certificate blocks, 1: list of changelog sections, 2: the PermissionsActivity holding the rows
    public Object data;
    /**
     * Fixed per adapter; every override branches on it, and any value other than 0 and 1 takes the
     * permissions path.
     */
    public final int mode;

    /**
     * Leaves data null; getItemCount casts it, so a List must be assigned before the adapter is
     * attached.
     */
    public InfoAdapter(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public final int getItemCount() {
        switch (this.mode) {
            case 0:
            case 1:
                return ((List) this.data).size();
            default:
                // The count includes index 0, which is drawn as the app header rather than from
                // its row.
                return ((PermissionsActivity) this.data).permissionRows.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (this.mode) {
            case 2:
                // Position 0 is always the header, whatever permissionRows holds at index 0.
                if (position == 0) {
                    return 1;
                }
                Object row = ((PermissionsActivity) this.data).permissionRows.get(position);
                // Example: rows [any, "Granted", grantedItem, deniedItem] give types 1, 0, 2, 3.
                // Any non-String row after index 0 must be a PermissionItem.
                if (row instanceof String) {
                    return 0;
                }
                return ((PermissionItem) row).granted ? 2 : 3;
            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.mode) {
            case 0:
                CertificateBlockViewHolder certificateBlockViewHolder = (CertificateBlockViewHolder) holder;
                CertificateBlock certificateBlock = (CertificateBlock) ((List) this.data).get(position);
                certificateBlockViewHolder.titleText.setText(certificateBlock.title);
                LinearLayout linearLayout = certificateBlockViewHolder.fieldsContainer;
                // Cleared first because holders are recycled; otherwise field rows from a
                // previously bound block would stay in the container.
                linearLayout.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(linearLayout.getContext());
                Iterator it = certificateBlock.fields.iterator();
                while (it.hasNext()) {
                    CertificateField certificateField = (CertificateField) it.next();
                    // Inflated with the container as parent for its layout params but not
                    // attached, then added explicitly below.
                    View fieldView = inflater.inflate(R.layout.item_appinfo_certificate_field, (ViewGroup) linearLayout, false);
                    TextView labelView = (TextView) fieldView.findViewById(R.id.certificate_field_label);
                    TextView valueView = (TextView) fieldView.findViewById(R.id.certificate_field_value);
                    labelView.setText(certificateField.label);
                    valueView.setText(certificateField.value);
                    valueView.setTextIsSelectable(true);
                    linearLayout.addView(fieldView);
                    ProgressBar progressBar = (ProgressBar) fieldView.findViewById(R.id.progress);
                    // A progress field replaces its label with a bar using max, progress and
                    // secondary progress; the null checks cover a field layout without a progress
                    // view, and other fields keep the bar hidden.
                    if (certificateField.hasProgress && progressBar != null) {
                        labelView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setMax(certificateField.maxProgress);
                        progressBar.setProgress(certificateField.progress);
                        progressBar.setSecondaryProgress(certificateField.secondaryProgress);
                    } else if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                return;
            case 1:
                // Mode 1 reuses the certificate card layout with a different holder; each section
                // field is a plain string.
                CertificateBlockViewHolder2 sectionViewHolder = (CertificateBlockViewHolder2) holder;
                DetailSection detailSection = (DetailSection) ((List) this.data).get(position);
                sectionViewHolder.title.setText(detailSection.title);
                LinearLayout sectionContainer = sectionViewHolder.fieldsContainer;
                sectionContainer.removeAllViews();
                LayoutInflater sectionInflater = LayoutInflater.from(sectionContainer.getContext());
                Iterator lineIterator = detailSection.fields.iterator();
                while (lineIterator.hasNext()) {
                    String line = (String) lineIterator.next();
                    View lineView = sectionInflater.inflate(R.layout.item_appinfo_changelog_field, (ViewGroup) sectionContainer, false);
                    TextView lineLabel = (TextView) lineView.findViewById(R.id.certificate_field_label);
                    TextView lineText = (TextView) lineView.findViewById(R.id.certificate_field_value);
                    ProgressBar lineProgress = (ProgressBar) lineView.findViewById(R.id.progress);
                    // Only the value view is used: the label and the progress bar are hidden.
                    lineLabel.setVisibility(View.GONE);
                    if (lineProgress != null) {
                        lineProgress.setVisibility(View.GONE);
                    }
                    lineText.setVisibility(View.VISIBLE);
                    // A gap of 8 dp converted to pixels and truncated, e.g. 8 × 2.75 density = 22
                    // px.
                    int bulletGap = (int) (8.0f * lineText.getResources().getDisplayMetrics().density);
                    SpannableString spannableString = new SpannableString(line);
                    // The bullet colour is passed as an ARGB int, and the span covers the whole
                    // line.
                    spannableString.setSpan(new BulletSpan(bulletGap, -7829368), 0, line.length(), 0);
                    lineText.setText(spannableString);
                    lineText.setTextIsSelectable(true);
                    sectionContainer.addView(lineView);
                }
                return;
            default:
                PermissionsActivity permissionsActivity = (PermissionsActivity) this.data;
                // The header reads the extra_package_name extra, a different key from the
                // listeners' package_name. With no extra or an empty one, the header views are
                // left as inflated.
                if (holder instanceof AppInfoViewHolder) {
                    AppInfoViewHolder appInfoViewHolder = (AppInfoViewHolder) holder;
                    TextView codenameView = appInfoViewHolder.appCodename;
                    TextView appNameView = appInfoViewHolder.appName;
                    ImageView imageView = appInfoViewHolder.logo;
                    Intent intent = permissionsActivity.getIntent();
                    String stringExtra = intent != null ? intent.getStringExtra("extra_package_name") : null;
                    if (stringExtra != null && !stringExtra.isEmpty()) {
                        PackageManager packageManager = permissionsActivity.getPackageManager();
                        try {
                            // The icon is set first; if the package is unknown, getApplicationIcon
                            // throws before the label or name change, and the catch shows the
                            // launcher icon and the app_name string while still showing the
                            // package name.
                            imageView.setImageDrawable(packageManager.getApplicationIcon(stringExtra));
                            appNameView.setText(packageManager.getApplicationLabel(packageManager.getApplicationInfo(stringExtra, 0)));
                            codenameView.setText(stringExtra);
                            return;
                        } catch (PackageManager.NameNotFoundException ignored) {
                            imageView.setImageResource(R.drawable.ic_launcher_playstore);
                            appNameView.setText(permissionsActivity.getString(R.string.app_name));
                            codenameView.setText(stringExtra);
                            return;
                        }
                    }
                    return;
                }
                // Heading and permission holders read their row at the same position that
                // getItemViewType used.
                Object row = permissionsActivity.permissionRows.get(position);
                if (holder instanceof TextViewHolder) {
                    ((TextViewHolder) holder).textView.setText((String) row);
                    return;
                }
                PermissionItem permissionItem = (PermissionItem) row;
                PermissionViewHolder permissionViewHolder = (PermissionViewHolder) holder;
                String name = permissionItem.name;
                String description = permissionItem.description;
                // A null permission name is shown as empty text.
                if (name == null) {
                    name = "";
                }
                String label = permissionItem.label;
                String shownLabel = label != null ? label : "";
                String title;
                // The label wins only when preferLabel is set, the label is non-empty and it
                // differs from the name ignoring case. Example: name "android.permission.CAMERA"
                // with label "take pictures" shows the label; a label equal to the name in another
                // case shows the name.
                if (permissionItem.preferLabel && !shownLabel.isEmpty() && !shownLabel.equalsIgnoreCase(name)) {
                    title = shownLabel;
                } else {
                    title = name;
                }
                TextView titleView = permissionViewHolder.nameText;
                TextView warningView = permissionViewHolder.warningButton;
                TextView descView = permissionViewHolder.descText;
                titleView.setText(title);
                // A new listener is attached on every bind, carrying this adapter, the holder and
                // the item, with action mode 1.
                permissionViewHolder.nameText.setOnClickListener(new ActionClickListener2(this, permissionViewHolder, permissionItem, 1));
                if (warningView != null) {
                    // 0 and 8 are VISIBLE and GONE; the warning shows only for protection level
                    // "dangerous", matched ignoring case, and protectionLevel must not be null.
                    warningView.setVisibility(permissionItem.protectionLevel.equalsIgnoreCase("dangerous") ? 0 : 8);
                }
                // A null or empty description hides the view so the row doesn't leave a blank
                // line.
                if (description != null && !description.isEmpty()) {
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(description);
                    return;
                } else {
                    descView.setVisibility(View.GONE);
                    return;
                }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.mode) {
            case 0:
                return new CertificateBlockViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appinfo_certificate, parent, false));
            case 1:
                return new CertificateBlockViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appinfo_certificate, parent, false));
            default:
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // Type 1 is the header, 0 a heading and 2 a granted row; any other type, including
                // 3, gets the denied layout.
                if (viewType == 1) {
                    return new AppInfoViewHolder(inflater.inflate(R.layout.item_appinfo_header_view, parent, false));
                }
                if (viewType == 0) {
                    // The holder gets the headerText view found inside the inflated layout, not
                    // the layout root.
                    return new TextViewHolder((TextView) inflater.inflate(R.layout.item_appinfo_header, parent, false).findViewById(R.id.headerText));
                }
                if (viewType == 2) {
                    return new PermissionViewHolder(inflater.inflate(R.layout.item_appinfo_permissiongranted, parent, false));
                }
                return new PermissionViewHolder(inflater.inflate(R.layout.item_appinfo_permissiondenied, parent, false));
        }
    }

    /**
     * Ties the adapter to the permissions screen: mode 2 reads its rows and intent directly from
     * the activity.
     */
    public InfoAdapter(PermissionsActivity permissionsActivity) {
        super();
        this.mode = 2;
        this.data = permissionsActivity;
    }
}
