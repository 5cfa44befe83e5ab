package ru.jalvatra.tapk.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the system's install confirmation for a PackageInstaller session started from a service,
 * which cannot start it for a result itself. The outcome reaches RootlessSAIPIService as usual.
 */
public class ConfirmationIntentWrapperActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent confirmation = getIntent().getParcelableExtra("confirmation_intent");
        if (savedInstanceState != null) return;
        if (confirmation == null) {
            finish();
            return;
        }
        try {
            startActivityForResult(confirmation, 1);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
