/*
 * Runs a full install over wireless debugging: WirelessAdbRig starts a StandInAdbd with a pairing
 * code, the manager pairs with it on localhost, and installer 4 is chosen with
 * wireless_adb_allow_test on. The installer tab is hosted in a plain FragmentActivity, the APK is
 * opened and installed, and the test waits through WirelessAdbRig.until, which is given adbd, for
 * one committed session in tapk-pm under the JVM temp dir. After the package-added broadcast the
 * list must hold one entry for the package at status 4, and the session's args and 0.apk are
 * checked. stop() closes adbd after the test.
 */
package app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import adb.security.WirelessAdbManager;
import adb.security.WirelessAdbRig;
import adbd.StandInAdbd;
import app.ui.dialogs.UpdateDialog;
import installstate.InstallLogEntry;
import ru.jalvatra.tapk.R;
import streams.StreamUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WirelessAdbRig.ShadowHiddenApiBypass.class, InstallerInstallTest.AllFilesAccess.class}, instrumentedPackages = "org.lsposed.hiddenapibypass")
public class WirelessAdbInstallTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    // Created in the test; stop() closes it after each test.
    private StandInAdbd adbd;

    @After
    public void stop() throws Exception {
        adbd.close();
    }

    /** Installer 4: pm's session commands go through adbd's shell, and the result is listed. */
    @Test
    public void installThroughWirelessAdbReachesTheSessionList() throws Exception {
        // The tapk-pm folder in java.io.tmpdir, emptied first so the single session waited for
        // below is this test's.
        File pmState = new File(System.getProperty("java.io.tmpdir"), "tapk-pm");
        StreamUtils.deleteRecursively(pmState);
        // The rig and the pair call use the same code, so pairing succeeds.
        adbd = WirelessAdbRig.start("907351");
        WirelessAdbManager.getInstance(RuntimeEnvironment.getApplication())
                .pair(adbd.pairingServer.getLocalPort(), "127.0.0.1", "907351");
        // Installer 4 is stored together with wireless_adb_allow_test; commit() writes both before
        // the screen opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("installer", 4)
                .putBoolean("wireless_adb_allow_test", true).commit();
        // A single APK, so the session's first part is this file.
        File apk = InstallerApks.apk(tmp.getRoot(), "wireless.apk", "com.example.wireless", null, 2);

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is applied before setup() creates the activity's views.
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        InstallerFragment fragment = new InstallerFragment();
        // commitNow attaches the fragment at once, so openUri can use its context and child
        // fragment manager.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "installer").commitNow();
        fragment.openUri(Uri.fromFile(apk), null);
        shadowOf(Looper.getMainLooper()).idle();
        UpdateDialog sheet = (UpdateDialog) fragment.getChildFragmentManager().findFragmentByTag("installerx_dialog");
        // Waits through the rig with adbd passed along, instead of the idleUntil used by the other
        // install tests.
        WirelessAdbRig.until(() -> sheet.installButton.isEnabled(), adbd);
        sheet.installButton.performClick();

        File installed = new File(pmState, "installed");
        WirelessAdbRig.until(() -> installed.list() != null && installed.list().length == 1, adbd);
        fragment.requireContext().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.wireless")));
        // The list must hold exactly one item, and it must have status 4, after the broadcast.
        WirelessAdbRig.until(() -> fragment.listAdapter.getItemCount() == 1 && fragment.listAdapter.items.get(0).status == 4, adbd);
        InstallLogEntry entry = fragment.listAdapter.items.get(0);
        assertEquals("com.example.wireless", entry.packageName);
        // The session carries WirelessAdbFeature's own flag, and the APK reached pm whole
        // through the shell's stdin packets.
        File session = installed.listFiles()[0];
        String args = new String(Files.readAllBytes(new File(session, "args").toPath())).trim();
        // The leading space limits the match to a separate -t argument.
        assertTrue(args, args.contains(" -t"));
        // The whole file, not only a prefix, must arrive as 0.apk.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(session, "0.apk").toPath()));
    }
}
