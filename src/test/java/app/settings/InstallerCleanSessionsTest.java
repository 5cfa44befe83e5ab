/*
 * Robolectric test of cleaning installer sessions with root. It resets the singletons, empties the
 * pm state directory, points tapk.su at stubs/root/su and opens two sessions through RootShell
 * before the settings screen is built. A 2048-byte file is left in the app's extractedApks
 * directory. Clicking the clean preference must then leave no sessions, delete the file and show a
 * message with the count 2 and the formatted size.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.jalnorix.AndroidUtils;
import app.wireless.RootShell;
import app.wireless.ShellCommand;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.AdvancedPreferencesActivity;
import streams.StreamUtils;

/** Advanced settings with root (the su and pm stand-ins): cleaning installer sessions. */
@RunWith(RobolectricTestRunner.class)
public class InstallerCleanSessionsTest {
    /**
     * The directory whose sessions subdirectory is counted after cleaning; it is deleted first so
     * that sessions from earlier runs are not counted.
     */
    File pmState = new File("/tmp/tapk-pm");

    @After
    public void reset() {
        System.clearProperty("tapk.su");
    }

    @Test
    public void rootAbandonsOpenSessionsAndEmptiesTemporaryFiles() throws Exception {
        InstallerInstallTest.reset();
        StreamUtils.deleteRecursively(pmState);
        System.setProperty("tapk.su", new File("stubs/root/su").getAbsolutePath());
        // Two install-create calls with different -i values open the two sessions the message
        // later counts.
        RootShell.exec(new ShellCommand("pm", "install-create", "-i", "x"), null);
        RootShell.exec(new ShellCommand("pm", "install-create", "-i", "y"), null);
        AdvancedPreferencesActivity activity = Robolectric.buildActivity(AdvancedPreferencesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        File extracted = new File(activity.getFilesDir(), "extractedApks");
        extracted.mkdirs();
        // The leftover file is 2048 zero bytes, the size the message is expected to report.
        Files.write(new File(extracted, "left.apk").toPath(), new byte[2048]);
        AdvancedSettingsFragment fragment = (AdvancedSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("advanced_preferences");

        // The clean preference is shown only because su is reachable here.
        assertTrue(fragment.findPreference("clean_installer_sessions").isVisible());
        fragment.findPreference("clean_installer_sessions").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No session remains after the clean.
        assertEquals(0, new File(pmState, "sessions").list().length);
        assertFalse(new File(extracted, "left.apk").exists());
        // The message is formatted with the session count 2 and AndroidUtils.formatSize of the
        // 2048 bytes removed.
        assertTrue(InstallerChoiceTest.shows(activity.getWindow().getDecorView(),
                activity.getString(R.string.settings_clean_installer_sessions_done, 2, AndroidUtils.formatSize(activity, 2048))));
    }
}
