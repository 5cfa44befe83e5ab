/*
 * Robolectric tests for handing staged APK parts to the microG store's install screen.
 * installFakeStore registers com.android.vending with an exported activity that accepts the microG
 * install action for APK files. handOver resets shared installer state, clears FileProvider's
 * cached roots, starts the installer fragment and builds MicroGInstallerActivity from the intent
 * the app launched. Each test then feeds a store result back to that screen, or runs with no store
 * installed, and waits until the fragment's row reaches the expected status or error message.
 */
package app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;


import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.installer2.impl.microg.MicroGInstallerActivity;
import streams.StreamUtils;

/**
 * The shadow class from InstallerInstallTest applies to every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstallerInstallTest.AllFilesAccess.class)
public class InstallerMicroGTest {
    /**
     * Gives each test a fresh root folder for the built APK, deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The microG store: com.android.vending with its install activity. */
    static void installFakeStore() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.setLongVersionCode(84022620);
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        pm.installPackage(store);
        // Exported, with the install action, the default category and the APK MIME type, so an
        // implicit install intent for an APK can resolve to this activity.
        ComponentName activity = new ComponentName(store.packageName, "org.microg.vending.installer.AppInstallActivity");
        ActivityInfo info = pm.addActivityIfNotPresent(activity);
        info.exported = true;
        IntentFilter filter = new IntentFilter("org.microg.vending.action.INSTALL_PACKAGE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("application/vnd.android.package-archive");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType throws a checked exception, so it is wrapped here: the helper needs no
            // throws clause, and a bad type fails the test.
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(activity, filter);
    }

    /**
     * Set by handOver so the tests can read the fragment's rows and compare the streamed bytes
     * with the built APK.
     */
    InstallerFragment fragment;
    File apk;

    /** Installs demo.apk with microG chosen; returns microG's screen, the store's request sent. */
    MicroGInstallerActivity handOver(String packageName) throws Exception {
        InstallerInstallTest.reset();
        // FileProvider keeps the roots it read first, in the data folder of an earlier test.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map) roots.get(null)).clear();
        installFakeStore();
        apk = InstallerApks.apk(tmp.getRoot(), "demo.apk", packageName, null, 3);
        fragment = InstallerShellTest.start(3, apk);
        // The staged parts go to microG through its own screen, which the app starts.
        InstallerInstallTest.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MicroGInstallerActivity.class.getName(), started.getComponent().getClassName());
        // Drops any further launches queued by the app, so later checks only see what the microG
        // screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // setup runs the screen through create, start and resume. The tests expect it to have sent
        // its store request for a result by then.
        return Robolectric.buildActivity(MicroGInstallerActivity.class, started).setup().get();
    }

    @Test
    public void microGStoreInstallsTheStagedParts() throws Exception {
        MicroGInstallerActivity screen = handOver("com.example.microg");
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.vending", request.getPackage());
        ArrayList<Uri> uris = request.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // There is one URI because one APK was built.
        assertEquals(1, uris.size());
        // The store reads the part it was granted and reports success.
        try (InputStream in = screen.getContentResolver().openInputStream(uris.get(0))) {
            // Reading through the content resolver checks that the granted URI returns exactly the
            // built APK's bytes.
            assertArrayEquals(Files.readAllBytes(apk.toPath()), StreamUtils.readAllBytes(in));
        }
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());

        // Polls until the row exists and has status 4. The null check stops a row that has not yet
        // appeared from failing the test.
        InstallerInstallTest.idleUntil(() -> InstallerInstallTest.row(fragment, "com.example.microg") != null
                && InstallerInstallTest.row(fragment, "com.example.microg").status == 4);
    }

    @Test
    public void cancelInTheStoreFailsTheRowAndDropsTheStagedParts() throws Exception {
        MicroGInstallerActivity screen = handOver("com.example.cancel");
        File staged = new File(screen.getIntent().getStringExtra("staged_directory"));
        // The staged folder is checked before the cancel, so the final exists check shows that
        // cancelling removed it.
        assertTrue(staged.isDirectory());
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        InstallerInstallTest.idleUntil(() -> InstallerInstallTest.row(fragment, "com.example.cancel") != null
                && InstallerInstallTest.row(fragment, "com.example.cancel").status == 5);
        // A cancel gives status 5 and the aborted message, not the store's own error.
        assertEquals(fragment.getString(R.string.installer_error_aborted), InstallerInstallTest.row(fragment, "com.example.cancel").errorMessage);
        assertFalse(staged.exists());
    }

    @Test
    public void withoutTheStoreTheRowFailsBeforeStaging() throws Exception {
        // installFakeStore is not called here, so no com.android.vending package is registered.
        InstallerInstallTest.reset();
        InstallerFragment fragment = InstallerShellTest.start(3, InstallerApks.apk(tmp.getRoot(), "demo.apk", "com.example.nostore", null, 3));
        // Not yet staged, the row has no package name: it is the newest, on top.
        String reason = fragment.getString(R.string.installer_error_microg_not_installed);
        // The condition reads items[0] only after the list is known to be non-empty.
        InstallerInstallTest.idleUntil(() -> !fragment.listAdapter.items.isEmpty() && reason.equals(fragment.listAdapter.items.get(0).errorMessage));
    }
}

