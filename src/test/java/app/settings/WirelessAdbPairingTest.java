/*
 * Tests pairing from the wireless debugging settings screen against a StandInAdbd started with a
 * known code: guided pairing through WirelessAdbPairingService and a notification reply, manual
 * pairing through the dialog with a wrong code, and guided pairing running out of time. openScreen
 * builds the activity and returns its fragment; each test starts adbd, and stop() closes it
 * afterwards. Outcomes are read from the summary of the fragment's status row, which
 * WirelessAdbRig.until polls with adbd passed in.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import adb.security.WirelessAdbRig;
import adbd.StandInAdbd;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.installer2.impl.wirelessadb.WirelessAdbPairingService;
import ru.jalvatra.tapk.ui.activities.WirelessAdbSettingsActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WirelessAdbRig.ShadowHiddenApiBypass.class, instrumentedPackages = "org.lsposed.hiddenapibypass")
public class WirelessAdbPairingTest {
    private StandInAdbd adbd;

    @After
    public void stop() throws Exception {
        adbd.close();
    }

    private WirelessAdbFragment openScreen() {
        WirelessAdbSettingsActivity activity = Robolectric.buildActivity(WirelessAdbSettingsActivity.class).setup().get();
        return (WirelessAdbFragment) activity.getSupportFragmentManager().findFragmentByTag("wireless_adb_settings");
    }

    /** Start pairing, the service finds adbd, the code goes in through the notification's reply. */
    @Test
    public void guidedPairingWithTheRightCodeSucceeds() throws Exception {
        adbd = WirelessAdbRig.start("482913");
        Application app = RuntimeEnvironment.getApplication();
        // Notification permission is granted before the service posts the code prompt read below.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        WirelessAdbFragment fragment = openScreen();
        fragment.findPreference("wireless_adb_start_pairing").performClick();
        // The click only records a start request; the service is then built by hand from that
        // intent.
        Intent start = shadowOf(app).getNextStartedService();
        // create() and then startCommand with flags 0 and start id 1.
        WirelessAdbPairingService service = Robolectric.buildService(WirelessAdbPairingService.class, start)
                .create().startCommand(0, 1).get();
        // Hands adbd's pairing port to the rig under PAIRING; afterwards the prompt is read from
        // notification 4301.
        WirelessAdbRig.feed(WirelessAdbRig.PAIRING, adbd.pairingServer.getLocalPort());
        Notification asking = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(4301);
        // Index 1 is the reply action that carries the RemoteInput.
        Notification.Action reply = asking.actions[1];
        // Copies the intent saved in the action's PendingIntent so the reply results can be added
        // to it.
        Intent submit = new Intent(shadowOf(reply.actionIntent).getSavedIntent());
        Bundle code = new Bundle();
        // Key pairing_code with the same code adbd was started with.
        code.putCharSequence("pairing_code", "482913");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), submit, code);
        // Delivered straight to the running service as start id 2.
        service.onStartCommand(submit, 0, 2);

        // The service broadcasts "success"; the screen then checks the new connection.
        String connected = fragment.getString(R.string.wireless_adb_status_connected);
        // Waits until the status summary equals the connected text.
        WirelessAdbRig.until(() -> connected.contentEquals(fragment.statusPreference.getSummary()), adbd);
        // adbd holds exactly one key after the pairing.
        assertEquals(1, adbd.pairedKeys.size());
    }

    /** The manual dialog with a code adbd does not hold: nothing is paired and the screen says so. */
    @Test
    public void manualPairingWithAWrongCodeFails() throws Exception {
        adbd = WirelessAdbRig.start("482913");
        WirelessAdbFragment fragment = openScreen();
        fragment.findPreference("wireless_adb_manual_pairing").performClick();
        // The dialog's show listener, which sets the Pair button's handler, runs on the looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is the latest one Robolectric recorded.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        // Fields come out in view order: the first takes the code, the second the port.
        collect(dialog.getWindow().getDecorView(), fields);
        // 111111 differs from the code adbd holds.
        fields.get(0).setText("111111");
        fields.get(1).setText(String.valueOf(adbd.pairingServer.getLocalPort()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        String error = fragment.getString(R.string.wireless_adb_status_error);
        WirelessAdbRig.until(() -> error.contentEquals(fragment.statusPreference.getSummary()), adbd);
        // adbd stored no key.
        assertTrue(adbd.pairedKeys.isEmpty());
    }

    /** No pairing service turns up in 175 s: the service gives up and the screen offers manual pairing. */
    @Test
    public void guidedPairingTimesOutToTheManualDialog() throws Exception {
        adbd = WirelessAdbRig.start("482913");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        WirelessAdbFragment fragment = openScreen();
        fragment.findPreference("wireless_adb_start_pairing").performClick();
        // The service is started and left waiting; nothing is fed to the rig.
        Robolectric.buildService(WirelessAdbPairingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Advancing the main looper 175 s lets the service's time limit run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(175));

        assertEquals(fragment.getString(R.string.wireless_adb_status_timeout), fragment.statusPreference.getSummary().toString());
        // After the timeout the latest dialog, the manual pairing one, is showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Depth-first walk that adds EditTexts in child order without looking inside them; other views
     * that are not groups are skipped.
     */
    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }
}
