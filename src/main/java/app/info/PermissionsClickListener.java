/*
 * Handles the three toolbar actions of PermissionsActivity using its permissionRows list, where
 * String rows are group titles and PermissionItem rows are permissions. Both export modes first
 * look up the app's label and version through PackageManager. They then walk the rows from index
 * 1, building either plain text for the clipboard or an HTML page. The page goes to
 * activity.saveToStorage under a name made from the label and version.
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
import ru.jalvatra.tapk.ui.activities.info.PermissionsActivity;

/**
 * Handles PermissionsActivity actions. Mode 0 goes back, mode 1 copies the permission list as
 * text, and any other mode saves it as an HTML file.
 */
public final class PermissionsClickListener implements View.OnClickListener {
    public final PermissionsActivity activity;
    public final int mode;

    public PermissionsClickListener(PermissionsActivity permissionsActivity, int mode) {
        this.mode = mode;
        this.activity = permissionsActivity;
    }

    @Override
    public final void onClick(View view) {
        PermissionsActivity activity = this.activity;
        if (this.mode == 0) {
            activity.getOnBackPressedDispatcher().onBackPressed();
            return;
        }
        // rows mixes String titles and PermissionItem entries; each loop below tells them apart
        // with instanceof.
        ArrayList rows = activity.permissionRows;
        // Row 0 is the header placeholder, so a list of one row has nothing to export.
        if (rows.size() < 2) {
            Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }
        String packageName = activity.getIntent().getStringExtra("extra_package_name");
        // falls back to the package name when the app label can't be read
        String appLabel = packageName;
        String versionName = "";
        try {
            PackageManager packageManager = activity.getPackageManager();
            appLabel = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
            // Both lookups share one try, so when the package is not found the label stays the
            // package name and the version stays empty.
            versionName = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String yes = activity.getString(R.string.yes);
        String no = activity.getString(R.string.no);
        if (this.mode == 1) {
            // "Foo 1.2 (com.example.foo)", then each group title and one "label (name): yes" line
            // per permission, yes meaning granted.
            StringBuilder sb = new StringBuilder();
            sb.append(appLabel).append(" ").append(versionName).append(" (").append(packageName).append(")\n");
            for (int i = 1; i < rows.size(); i++) {
                Object row = rows.get(i);
                if (row instanceof String) {
                    sb.append("\n").append(row).append(":\n");
                } else {
                    PermissionItem item = (PermissionItem) row;
                    sb.append(item.label).append(" (").append(item.name).append("): ").append(item.granted ? yes : no).append("\n");
                }
            }
            ((ClipboardManager) activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("Permissions", sb.toString()));
            Toast.makeText(activity, R.string.copied, Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        sb.append("<h2>").append(escapeHtml(appLabel)).append(" ").append(escapeHtml(versionName)).append(" (").append(escapeHtml(packageName)).append(")</h2>");
        // Records whether a title has opened a list, so each group's list is closed before the
        // next title and once more at the end.
        boolean listOpen = false;
        for (int i = 1; i < rows.size(); i++) {
            Object row = rows.get(i);
            if (row instanceof String) {
                if (listOpen) {
                    sb.append("</ul>");
                }
                sb.append("<h2>").append(escapeHtml((String) row)).append("</h2><ul>");
                listOpen = true;
            } else {
                PermissionItem item = (PermissionItem) row;
                // Every text from the app or the system goes through escapeHtml, so characters
                // such as < and & show literally instead of being read as markup.
                sb.append("<li><b>").append(escapeHtml(item.label)).append("</b> (").append(escapeHtml(item.name)).append("): ")
                        .append(item.granted ? yes : no);
                // A description is added only when it is non-empty, on its own line inside the
                // same list item.
                if (!TextUtils.isEmpty(item.description)) {
                    sb.append("<br>").append(escapeHtml(item.description));
                }
                sb.append("</li>");
            }
        }
        if (listOpen) {
            sb.append("</ul>");
        }
        sb.append("</body></html>");
        // For example, "Foo" and "1.2" give "Foo_1.2_permissions.html".
        String fileName = (appLabel == null ? "unknown" : appLabel) + "_"
                + (TextUtils.isEmpty(versionName) ? "unknown" : versionName)
                + "_permissions.html";
        activity.saveToStorage(sb.toString(), fileName);
    }

    private static String escapeHtml(String text) {
        // Null becomes an empty string, so a missing label, version or description leaves a blank
        // instead of the word null.
        return text == null ? "" : TextUtils.htmlEncode(text);
    }
}
