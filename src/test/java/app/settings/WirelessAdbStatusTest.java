package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import adb.security.WirelessAdbManager;
import adb.security.WirelessAdbRig;
import adbd.StandInAdbd;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.WirelessAdbSettingsActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WirelessAdbRig.ShadowHiddenApiBypass.class, instrumentedPackages = "org.lsposed.hiddenapibypass")
public class WirelessAdbStatusTest {
    /**
     * Holds the daemon the test is currently using; the refused-key test closes the first daemon
     * before replacing it, so stop() only needs to close the last one.
     */
    private StandInAdbd adbd;

    @After
    public void stop() throws Exception {
        adbd.close();
    }

    /** Once paired, the screen checks the connection through a shell and its refresh does again. */
    @Test
    public void statusShowsConnectedAndRefreshChecksAgain() throws Exception {
        adbd = WirelessAdbRig.start("250613");
        // Pairing happens before the activity is built, so the screen starts its check on its own;
        // no click comes before the first wait.
        WirelessAdbManager.getInstance(RuntimeEnvironment.getApplication())
                .pair(adbd.pairingServer.getLocalPort(), "127.0.0.1", "250613");
        WirelessAdbSettingsActivity activity = Robolectric.buildActivity(WirelessAdbSettingsActivity.class).setup().get();
        WirelessAdbFragment fragment = (WirelessAdbFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("wireless_adb_settings");
        String connected = activity.getString(R.string.wireless_adb_status_connected);
        // The check completes later, so the summary is polled through until instead of being
        // asserted once; the daemon is passed along with the condition.
        WirelessAdbRig.until(() -> connected.contentEquals(fragment.statusPreference.getSummary()), adbd);

        View refresh = activity.findViewById(R.id.wireless_adb_status_refresh);
        refresh.performClick();
        // Right after the click the summary already reads the checking text, so the refresh sets
        // it at once. The wait that follows then shows the new check returned to connected.
        assertEquals(activity.getString(R.string.wireless_adb_status_checking), fragment.statusPreference.getSummary().toString());
        WirelessAdbRig.until(() -> connected.contentEquals(fragment.statusPreference.getSummary()), adbd);
    }

    /** A daemon that does not hold this key refuses TLS: the check says disconnected and the pairing is dropped. */
    @Test
    public void refusedKeyShowsDisconnectedAndDropsThePairing() throws Exception {
        adbd = WirelessAdbRig.start("250613");
        WirelessAdbManager.getInstance(RuntimeEnvironment.getApplication())
                .pair(adbd.pairingServer.getLocalPort(), "127.0.0.1", "250613");
        // Same pairing code, but the new daemon gets null as its second argument; by the test's
        // own description it does not hold the paired key.
        adbd.close();
        adbd = new StandInAdbd("250613", null);
        WirelessAdbSettingsActivity activity = Robolectric.buildActivity(WirelessAdbSettingsActivity.class).setup().get();
        WirelessAdbFragment fragment = (WirelessAdbFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("wireless_adb_settings");
        String disconnected = activity.getString(R.string.wireless_adb_status_disconnected);
        WirelessAdbRig.until(() -> disconnected.contentEquals(fragment.statusPreference.getSummary()), adbd);
        // The failed check must also clear the stored pairing, not only change the text on screen.
        assertFalse(WirelessAdbManager.isPaired(activity));
    }
}
