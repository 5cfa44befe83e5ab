/*
 * Handles the toolbar actions of the components screen in the same way: mode 0 goes back, 1 copies
 * the components as plain text and any other value saves them as an HTML file. The data is the
 * list of component groups in the activity's MultiTypeAdapter, headed by the app label, version
 * and package name resolved from the intent's package_name extra. Unlike the certificate actions,
 * there is no debug notice, and the HTML list shows each entry's value without its name. An absent
 * adapter or an empty list shows an error toast.
 */
package app.info;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.installer.ui.MultiTypeAdapter;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.info.ServicesActivity;

public final class InfoActionListener implements View.OnClickListener {
    public final ServicesActivity activity;
    public final int mode;

    public InfoActionListener(ServicesActivity servicesActivity, int mode) {
        this.mode = mode;
        this.activity = servicesActivity;
    }

    // App labels and component names come from other packages, so they are escaped before going into HTML
    private static String escapeHtml(String text) {
        // TextUtils.htmlEncode replaces &, <, >, quotes and apostrophes with entities; a null
        // input passes through as null, which StringBuilder then appends as the text "null".
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    @Override
    public final void onClick(View view) {
        // The empty default keeps the version part defined when the package can't be resolved.
        String versionName = "";
        int i = this.mode;
        ServicesActivity servicesActivity = this.activity;
        switch (i) {
            case 0:
                servicesActivity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1: {
                MultiTypeAdapter multiTypeAdapter = servicesActivity.adapter;
                if (multiTypeAdapter != null) {
                    List list = multiTypeAdapter.items;
                    // Both a null list and an empty one fall through to the error toast.
                    if (list != null && !list.isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        String packageName = servicesActivity.getIntent().getStringExtra("package_name");
                        // falls back to the package name when the app label can't be read
                        String appLabel = packageName;
                        // If getApplicationInfo throws, the label stays the package name and the
                        // version stays empty; if only getPackageInfo throws, the resolved label
                        // is kept.
                        try {
                            PackageManager packageManager = servicesActivity.getPackageManager();
                            if (packageName != null) {
                                appLabel = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
                                try {
                                    versionName = packageManager.getPackageInfo(packageName, 0).versionName;
                                } catch (PackageManager.NameNotFoundException ignored) {
                                }
                            }
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }
                        // Header line, e.g. "Maps 1.2 (com.example.maps)", followed by a blank
                        // line.
                        sb.append(appLabel).append(" ").append(versionName).append(" (").append(packageName).append(")\n\n");
                        // Items are cast to ComponentGroup, so every item in the adapter must be
                        // one; each group gives a "Title:" line, then "name: value" per entry and
                        // a blank line.
                        for (ComponentGroup componentGroup : (List<ComponentGroup>) servicesActivity.adapter.items) {
                            sb.append(componentGroup.title).append(":\n");
                            ArrayList entries = componentGroup.items;
                            int size = entries.size();
                            for (int index = 0; index < size; index++) {
                                FieldEntry fieldEntry = (FieldEntry) entries.get(index);
                                sb.append(fieldEntry.name).append(": ").append(fieldEntry.value).append("\n");
                            }
                            sb.append("\n");
                        }
                        ((ClipboardManager) servicesActivity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("Certificate Data", sb.toString()));
                        Toast.makeText(servicesActivity, R.string.copied, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Reached only through the guard above; a failed package lookup changes just the
                // header.
                Toast.makeText(servicesActivity, R.string.error, Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                MultiTypeAdapter multiTypeAdapter = servicesActivity.adapter;
                if (multiTypeAdapter != null) {
                    List list = multiTypeAdapter.items;
                    if (list != null && !list.isEmpty()) {
                        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
                        String packageName = servicesActivity.getIntent().getStringExtra("package_name");
                        // falls back to the package name when the app label can't be read
                        String appLabel = packageName;
                        try {
                            PackageManager packageManager = servicesActivity.getPackageManager();
                            if (packageName != null) {
                                appLabel = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
                                try {
                                    versionName = packageManager.getPackageInfo(packageName, 0).versionName;
                                } catch (PackageManager.NameNotFoundException ignored) {
                                }
                            }
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }
                        // Header parts are escaped one by one; a missing version becomes an empty
                        // string between the label and the bracket.
                        sb.append("<h2>").append(escapeHtml(appLabel)).append(" ").append(escapeHtml(versionName)).append(" (").append(escapeHtml(packageName)).append(")</h2>");
                        for (ComponentGroup componentGroup : (List<ComponentGroup>) servicesActivity.adapter.items) {
                            // Each group becomes an h2 title followed by a ul of its entries.
                            sb.append("<h2>").append(escapeHtml(componentGroup.title)).append("</h2><ul>");
                            ArrayList entries = componentGroup.items;
                            int size = entries.size();
                            for (int index = 0; index < size; index++) {
                                FieldEntry fieldEntry = (FieldEntry) entries.get(index);
                                sb.append("<li>").append(escapeHtml(fieldEntry.value)).append("</li>");
                            }
                            sb.append("</ul>");
                        }
                        sb.append("</body></html>");
                        // Example: "Maps" and "1.2" give "Maps_1.2_components.html"; a null label,
                        // or a null or empty version, is written as "unknown".
                        String fileName = (appLabel == null ? "unknown" : appLabel) + "_"
                                + (versionName == null || versionName.isEmpty() ? "unknown" : versionName)
                                + "_components.html";
                        // Passes the document and name to the activity's saveToStorage; no toast
                        // is shown here on success.
                        servicesActivity.saveToStorage(sb.toString(), fileName);
                        return;
                    }
                }
                Toast.makeText(servicesActivity, R.string.error, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
