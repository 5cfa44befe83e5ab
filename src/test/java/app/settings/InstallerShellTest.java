/*
 * Drives installs through the installer tab with shell-based installers and checks what lands in
 * the sessions and installed folders under /tmp/tapk-pm. sheet stores the installer choice, opens
 * the file and waits until the install button is enabled; start then taps it; install builds a
 * demo.apks, waits for one committed session, sends ACTION_PACKAGE_ADDED and compares the copied
 * APKs. Before each test the shared state of InstallerInstallTest and the pm folder are wiped.
 * After each test the system properties that point at su or the Shizuku path are cleared, so no
 * test sees another's setup.
 */
package app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ui.dialogs.UpdateDialog;
import ru.jalvatra.tapk.R;
import streams.StreamUtils;

/** Root (su and pm stand-ins in stubs/root) and Shizuku (its stand-in running them locally). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstallerInstallTest.AllFilesAccess.class)
public class InstallerShellTest {
    /**
     * Gives each test a fresh root for the generated archives, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A fixed path shared by every test rather than a per-test folder, so clean() must delete it
     * first; install counts its installed folder and the abandon test both of its folders.
     */
    File pmState = new File("/tmp/tapk-pm");
    /**
     * Resolved against the working directory the tests run from; the root tests point tapk.su at
     * its su, the Shizuku test points tapk.shizuku.path at the folder itself.
     */
    File tools = new File("stubs/root").getAbsoluteFile();

    @Before
    public void clean() {
        // Resets InstallerInstallTest first, then removes the pm folder so the session counts
        // start from nothing.
        InstallerInstallTest.reset();
        StreamUtils.deleteRecursively(pmState);
    }

    @After
    public void reset() {
        // System properties outlive a test in the same JVM, so both are cleared even when a test
        // set only one or failed.
        System.clearProperty("tapk.su");
        System.clearProperty("tapk.shizuku.path");
    }

    /** Opens the archive in the installer tab and taps install with the chosen installer. */
    static InstallerFragment start(int installer, File apks) throws Exception {
        UpdateDialog sheet = sheet(installer, apks);
        // The click only starts the install; callers wait for the outcome themselves.
        sheet.installButton.performClick();
        // The sheet is a child fragment, so its parent is the installer tab that holds the install
        // rows.
        return (InstallerFragment) sheet.getParentFragment();
    }

    /** The install sheet of the archive, opened in the installer tab with the chosen installer. */
    static UpdateDialog sheet(int installer, File apks) throws Exception {
        // commit() writes the choice synchronously before the archive is opened.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("installer", installer).commit();
        InstallerFragment fragment = InstallerInstallTest.installerTab();
        fragment.openUri(Uri.fromFile(apks), null);
        // Runs what openUri queued on the main looper, so the sheet tagged installerx_dialog
        // exists before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        UpdateDialog sheet = (UpdateDialog) fragment.getChildFragmentManager().findFragmentByTag("installerx_dialog");
        // Waits until the sheet enables its install button, so callers can click it straight away.
        InstallerInstallTest.idleUntil(() -> sheet.installButton.isEnabled());
        return sheet;
    }

    /** Installs demo.apks with the chosen installer; returns the folder pm committed. */
    File install(int installer, String packageName) throws Exception {
        // The archive holds base.apk plus a config.xxhdpi split, which is why two .apk files are
        // expected in the session.
        File apks = InstallerApks.apks(tmp.getRoot(), "demo.apks", packageName, "config.xxhdpi");
        InstallerFragment fragment = start(installer, apks);
        File installed = new File(pmState, "installed");
        // Waits for exactly one committed session; the null check covers the time before the
        // installed folder exists.
        InstallerInstallTest.idleUntil(() -> installed.list() != null && installed.list().length == 1);
        // The system announces the new package.
        fragment.requireContext().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        // The row must exist and reach status 4 after the broadcast; the null check covers the
        // moment before the row is added.
        InstallerInstallTest.idleUntil(() -> InstallerInstallTest.row(fragment, packageName) != null
                && InstallerInstallTest.row(fragment, packageName).status == 4);
        // The only entry, since the wait above demanded exactly one.
        File session = installed.listFiles()[0];
        try (ZipFile zip = new ZipFile(apks)) {
            // The base from the archive must match 0.apk byte for byte, so the base is the first
            // part written into the session.
            assertArrayEquals(StreamUtils.readAllBytes(zip.getInputStream(zip.getEntry("base.apk"))), Files.readAllBytes(new File(session, "0.apk").toPath()));
        }
        // Two .apk files: the base and the one split.
        assertEquals(2, session.list(( d, n) -> n.endsWith(".apk")).length);
        return session;
    }

    @Test
    public void rootInstallsThroughPmSession() throws Exception {
        System.setProperty("tapk.su", new File(tools, "su").getPath());
        // Installer 1 with tapk.su set; the session's args file holds the pm arguments, trimmed of
        // surrounding whitespace.
        String args = new String(Files.readAllBytes(new File(install(1, "com.example.root"), "args").toPath())).trim();
        // Only the start and the end of the argument line are fixed; the middle may vary.
        assertTrue(args, args.startsWith("--user current -r --install-location 0") && args.endsWith("-i ru.jalvatra.tapk"));
    }

    @Test
    public void shizukuInstallsThroughPmSession() throws Exception {
        System.setProperty("tapk.shizuku.path", tools.getPath());
        // Only install's own checks run here; no arguments are inspected for installer 2.
        install(2, "com.example.shizuku");
    }

    @Test
    public void withoutRootTheInstallFailsWithItsReason() throws Exception {
        // A path with no file behind it, so starting su cannot succeed.
        System.setProperty("tapk.su", "/nonexistent/su");
        // A single APK rather than an archive.
        InstallerFragment fragment = start(1, InstallerApks.apk(tmp.getRoot(), "demo.apk", "com.example.noroot", null, 1));
        InstallerInstallTest.idleUntil(() -> InstallerInstallTest.row(fragment, "com.example.noroot") != null
                && InstallerInstallTest.row(fragment, "com.example.noroot").status == 5);
        String message = InstallerInstallTest.row(fragment, "com.example.noroot").errorMessage;
        // The row's error must contain the installer_error_root_no_root text, possibly among other
        // text.
        assertTrue(message, message.contains(fragment.getString(R.string.installer_error_root_no_root)));
    }

    @Test
    public void aPartThatCannotBeReadAbandonsTheSession() throws Exception {
        System.setProperty("tapk.su", new File(tools, "su").getPath());
        File apk = InstallerApks.apk(tmp.getRoot(), "demo.apk", "com.example.gone", null, 1);
        // Stops at the reviewed sheet without clicking, so the file can be removed before the
        // install starts.
        UpdateDialog sheet = sheet(1, apk);
        InstallerFragment fragment = (InstallerFragment) sheet.getParentFragment();
        // The file goes away after it was reviewed.
        assertTrue(apk.delete());
        sheet.installButton.performClick();
        InstallerInstallTest.idleUntil(() -> InstallerInstallTest.row(fragment, "com.example.gone") != null
                && InstallerInstallTest.row(fragment, "com.example.gone").status == 5);
        // Neither a pending nor a committed session may remain: the unreadable part ends the
        // install without leaving a session behind.
        assertEquals(0, new File(pmState, "sessions").list().length);
        assertEquals(0, new File(pmState, "installed").list().length);
    }
}
