/*
 * Acts as a pass-through screen for widget list items. It reads an update URL extra and opens http
 * and https links with an ACTION_VIEW intent. Any other or missing value goes to MainActivity's
 * update tab. It then finishes at once.
 */
package ru.jalvatra.tapk.widgets;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ru.jalvatra.tapk.ui.activities.MainActivity;

public class UpdateLinkProxyActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String rawUrl = getIntent().getStringExtra("ru.jalvatra.tapk.extra.UPDATE_URL");
        Uri uri = Uri.parse(rawUrl == null ? "" : rawUrl);
        Intent next;
        String scheme = uri.getScheme();
        // A null extra becomes an empty Uri with no scheme, which neither check matches, so it
        // takes the MainActivity path; scheme case is ignored, so "HTTPS" also opens.
        if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
            next = new Intent(Intent.ACTION_VIEW, uri);
        } else {
            next = new Intent(this, MainActivity.class)
                    .putExtra("ru.jalvatra.tapk.extra.OPEN_TAB", "update")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        startActivity(next);
        finish();
    }
}
