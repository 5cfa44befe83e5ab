/*
 * Covers a single start-up path of MainActivity against a local update server. The server's
 * catalogue is the rig's own, with the min_version_code raised from 7000 to 7600. The test waits
 * until the update tab's badge shows 1 and a dialog is up. It then checks that the dialog cannot
 * be cancelled and carries the update-needed title.
 */
package ru.jalvatra.tapk.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.update.UpdatesRig;
import ru.jalvatra.tapk.R;
import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
// Robolectric has no storage volume for isExternalStorageManager to ask; the settings test's shadow answers.
@org.robolectric.annotation.Config(shadows = app.settings.SettingsMainTest.SettingsEnvironment.class)
public class UpdatesStartupTest {

    /** At start the badge counts the updates, and a forced client update asks without a way out. */
    @Test
    public void startShowsBadgeAndForcedUpdateDialog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Only the minimum version code differs from the rig's catalogue; everything else comes
        // from UpdatesRig.
        String catalogue = UpdatesRig.CATALOGUE.replace("\"min_version_code\":7000", "\"min_version_code\":7600");
        // try-with-resources closes the server even when the wait or an assertion fails.
        try (UpdateServer server = UpdatesRig.start(context, catalogue)) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Badge and dialog arrive asynchronously, so await polls all three conditions
            // together.
            UpdatesRig.await(() -> activity.bottomNav.getBadge(R.id.menu_update) != null
                    && activity.bottomNav.getBadge(R.id.menu_update).getNumber() == 1
                    && ShadowDialog.getLatestDialog() != null);

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertFalse(shadowOf(dialog).isCancelable());
            assertEquals(context.getString(R.string.update_needed_error),
                    ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        }
    }
}
