/*
 * Handles the toolbar actions of the certificate screen, with mode choosing the action: 0 goes
 * back, 1 copies the certificate as plain text, and any other value exports it as an HTML file.
 * Copy and export read the same data, the sections in the activity's adapter items, under a header
 * built from the intent's package name, which PackageManager resolves to an app label and version.
 * When the activity's loaded flag is set, a debug_cert notice follows the header. A missing
 * adapter or an empty list produces an error toast instead.
 */
package app.info;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.info.CertificateActivity;

public final class CertificateActionListener implements View.OnClickListener {
    public final CertificateActivity activity;
    public final int mode;

    public CertificateActionListener(CertificateActivity certificateActivity, int mode) {
        this.mode = mode;
        this.activity = certificateActivity;
    }

    @Override
    public final void onClick(View view) {
        // Starts empty so the header still has a version part when the lookup fails; the file name
        // later turns an empty version into "unknown".
        String versionName = "";
        int i = this.mode;
        CertificateActivity certificateActivity = this.activity;
        switch (i) {
            case 0:
                // Routes through the dispatcher so any registered back callbacks run before the
                // default back action.
                certificateActivity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1: {
                InfoAdapter2 infoAdapter2 = certificateActivity.adapter;
                if (infoAdapter2 != null) {
                    List list = infoAdapter2.items;
                    // A null adapter, a null list or an empty list skips the copy and reaches the
                    // error toast below.
                    if (list != null && !list.isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        String packageName = certificateActivity.getIntent().getStringExtra("package_name");
                        // falls back to the package name when the app label can't be read
                        String appLabel = packageName;
                        // The outer catch covers an unknown package, leaving the label as the
                        // package name and the version empty; the inner catch keeps a resolved
                        // label when only the version lookup fails. A null package name skips both
                        // lookups.
                        try {
                            PackageManager packageManager = certificateActivity.getPackageManager();
                            if (packageName != null) {
                                appLabel = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
                                try {
                                    versionName = packageManager.getPackageInfo(packageName, 0).versionName;
                                } catch (PackageManager.NameNotFoundException ignored) {
                                }
                            }
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }
                        // Header line, e.g. label "Maps", version "1.2" and package
                        // "com.example.maps" give "Maps 1.2 (com.example.maps)" and a blank line.
                        sb.append(appLabel).append(" ").append(versionName).append(" (").append(packageName).append(")\n\n");
                        if (certificateActivity.loaded) {
                            sb.append(certificateActivity.getString(R.string.debug_cert)).append("\n\n");
                        }
                        // Each section becomes a "Title:" line, then one "label: value" line per
                        // field and a blank separator line.
                        for (CertificateSection certificateSection : (List<CertificateSection>) certificateActivity.adapter.items) {
                            sb.append(certificateSection.title).append(":\n");
                            ArrayList fields = certificateSection.fields;
                            int size = fields.size();
                            for (int index = 0; index < size; index++) {
                                CertificateEntry certificateEntry = (CertificateEntry) fields.get(index);
                                sb.append(certificateEntry.label).append(": ").append(certificateEntry.value).append("\n");
                            }
                            sb.append("\n");
                        }
                        ((ClipboardManager) certificateActivity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("Certificate Data", sb.toString()));
                        Toast.makeText(certificateActivity, R.string.copied, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Toast.makeText(certificateActivity, R.string.error, Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                InfoAdapter2 infoAdapter2 = certificateActivity.adapter;
                if (infoAdapter2 != null) {
                    List list = infoAdapter2.items;
                    if (list != null && !list.isEmpty()) {
                        // The utf-8 meta tag lets a browser show non-ASCII labels correctly.
                        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
                        String packageName = certificateActivity.getIntent().getStringExtra("package_name");
                        // falls back to the package name when the app label can't be read
                        String appLabel = packageName;
                        try {
                            PackageManager packageManager = certificateActivity.getPackageManager();
                            if (packageName != null) {
                                appLabel = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
                                try {
                                    versionName = packageManager.getPackageInfo(packageName, 0).versionName;
                                } catch (PackageManager.NameNotFoundException ignored) {
                                }
                            }
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }
                        // Every text taken from the package or the sections goes through
                        // escapeHtml, so characters such as < or & in labels stay text and don't
                        // become markup.
                        sb.append("<h2>").append(CertificateActivity.escapeHtml(appLabel)).append(" ").append(CertificateActivity.escapeHtml(versionName)).append(" (").append(CertificateActivity.escapeHtml(packageName)).append(")</h2>");
                        if (certificateActivity.loaded) {
                            // The notice is added unescaped, in red bold, only when loaded is
                            // true.
                            sb.append("<b style=\"color:red;\">").append(certificateActivity.getString(R.string.debug_cert)).append("</b><br>");
                        }
                        for (CertificateSection certificateSection : (List<CertificateSection>) certificateActivity.adapter.items) {
                            // Sections map to an h2 heading and a ul list, with each field as an
                            // li holding a bold label and its value.
                            sb.append("<h2>").append(CertificateActivity.escapeHtml(certificateSection.title)).append("</h2><ul>");
                            ArrayList fields = certificateSection.fields;
                            int size = fields.size();
                            for (int index = 0; index < size; index++) {
                                CertificateEntry certificateEntry = (CertificateEntry) fields.get(index);
                                sb.append("<li><b>").append(CertificateActivity.escapeHtml(certificateEntry.label)).append(":</b> ").append(CertificateActivity.escapeHtml(certificateEntry.value)).append("</li>");
                            }
                            sb.append("</ul>");
                        }
                        sb.append("</body></html>");
                        // Example: label "Maps" and version "1.2" give
                        // "Maps_1.2_certificate.html"; with no package_name extra, appLabel is
                        // null and the version empty, giving "unknown_unknown_certificate.html".
                        String fileName = (appLabel == null ? "unknown" : appLabel) + "_"
                                + (versionName == null || versionName.isEmpty() ? "unknown" : versionName)
                                + "_certificate.html";
                        // Passes the finished document and file name to the activity's
                        // saveToStorage.
                        certificateActivity.saveToStorage(sb.toString(), fileName);
                        return;
                    }
                }
                Toast.makeText(certificateActivity, R.string.error, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
