/*
 * Runs one of three actions on the intents screen, picked by the mode given at construction. Mode
 * 0 goes back. Mode 1 copies a plain-text report of the adapter's sections to the clipboard. Any
 * other mode builds an HTML report and passes it to the activity's saveToStorage. Both reports
 * take the package from the launching intent's "package_name" extra and look up its label and
 * versionName through PackageManager. They then walk activity.adapter.items as IntentSection
 * objects whose fields are CertificateField2 rows. If the item list is empty, an error toast is
 * shown instead of a report.
 */
package app.info;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.info.IntentsActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final IntentsActivity activity;
    /**
     * 0 means back, 1 means clipboard text, and any other value means HTML export; no other value
     * is rejected.
     */
    public final int mode;

    public ActionClickListener(IntentsActivity intentsActivity, int i) {
        this.mode = i;
        this.activity = intentsActivity;
    }

    @Override
    public final void onClick(View view) {
        IntentsActivity activity;
        PackageManager pm;
        String appName;
        String pkg;
        switch (this.mode) {
            case 0:
                activity = this.activity;
                // Going through the dispatcher lets any registered back callbacks run before the
                // default back behaviour.
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;

            case 1:
                activity = this.activity;

                if (!activity.adapter.items.isEmpty()) {
                    pkg = activity.getIntent().getStringExtra("package_name");
                    // The label falls back to the raw package name, and the version to "". If the
                    // label lookup succeeds but getPackageInfo throws, the result is the label
                    // with an empty version.
                    appName = pkg;
                    String version = "";

                    try {
                        pm = activity.getPackageManager();

                        if (pkg != null) {
                            appName = pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
                            version = pm.getPackageInfo(pkg, 0).versionName;
                        }
                    } catch (PackageManager.NameNotFoundException ignored) {}

                    StringBuilder sb = new StringBuilder();
                    // The header line is name, version and package in parentheses, then a blank
                    // line. For example, "Maps 2.1 (com.example.maps)".
                    sb.append(appName).append(" ").append(version).append(" (").append(pkg).append(")\n\n");

                    // items is cast to a raw ArrayList, and every element must be an IntentSection
                    // or the cast throws.
                    for(Object item : (ArrayList) activity.adapter.items) {
                        IntentSection section = (IntentSection) item;
                        sb.append(section.title).append(":\n");

                        for(Object entry : section.fields) {
                            CertificateField2 field = (CertificateField2) entry;
                            // Each field takes three lines: the label, the value, then an empty
                            // line that separates it from the next field.
                            sb.append(field.label).append("\n").append(field.value).append("\n\n");
                        }
                    }

                    // If the clipboard service is unavailable, nothing is copied and no toast
                    // appears.
                    ClipboardManager cm = (ClipboardManager)activity.getSystemService("clipboard");
                    if (cm != null) {
                        ClipData cd = ClipData.newPlainText("Intents", sb.toString());
                        cm.setPrimaryClip(cd);
                        Toast.makeText(activity, R.string.copied, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                activity = this.activity;

                if (!activity.adapter.items.isEmpty()) {
                    pkg = activity.getIntent().getStringExtra("package_name");
                    appName = pkg;
                    String version = "";

                    try {
                        pm = activity.getPackageManager();

                        if (pkg != null) {
                            appName = pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
                            version = pm.getPackageInfo(pkg, 0).versionName;
                        }
                    } catch (PackageManager.NameNotFoundException ignored) {}

                    // The UTF-8 meta tag makes non-ASCII labels and values display correctly when
                    // the saved file is opened.
                    StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h2>");
                    // Every piece of dynamic text goes through encodeHtmlOrEmpty before it is put
                    // into the markup.
                    sb.append(IntentsActivity.encodeHtmlOrEmpty(appName)).append(" ").append(IntentsActivity.encodeHtmlOrEmpty(version)).append(" (").append(IntentsActivity.encodeHtmlOrEmpty(pkg)).append(")</h2>");

                    for(Object item : (ArrayList) activity.adapter.items) {
                        IntentSection section = (IntentSection) item;
                        sb.append("<h2>").append(IntentsActivity.encodeHtmlOrEmpty(section.title)).append("</h2><ul>");

                        for(Object entry : section.fields) {
                            CertificateField2 field = (CertificateField2) entry;
                            // Newlines become <br> only after encoding, so the inserted tags are
                            // not escaped and multi-line values keep their breaks.
                            sb.append("<li><b>").append(IntentsActivity.encodeHtmlOrEmpty(field.label)).append("</b><br>").append(IntentsActivity.encodeHtmlOrEmpty(field.value).replace("\n", "<br>")).append("</li>");
                        }

                        sb.append("</ul>");
                    }

                    sb.append("</body></html>");
                    // The file name is label_version_intents.html, with "unknown" used for a null
                    // label or an empty version. For example, "Maps_2.1_intents.html", or
                    // "unknown_unknown_intents.html" when there is no package.
                    activity.saveToStorage(sb.toString(), new StringBuilder().append(appName == null ? "unknown" : appName).append("_").append(TextUtils.isEmpty(version) ? "unknown" : version).append("_intents.html").toString());
                } else {
                    Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
