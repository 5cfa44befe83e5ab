/*
 * Robolectric tests of setting up the backup folder from the backup tab. Before each test the
 * backup fixtures are reset and external storage is pointed at a new temporary directory, with an
 * extra external dir "0". Each test adds BackupFragment to a bare activity, waits for its setup
 * button and clicks it, then checks for a TAPK directory under that storage. One test starts
 * without all-files access, so the click asks for it, and then delivers the settings result with
 * access granted. The other grants access first and also checks the stored folder URI and the
 * hidden setup panel.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import app.backup.BackupTestApps;
import ru.jalvatra.tapk.R;

@RunWith(RobolectricTestRunner.class)
public class BackupFolderTest {
    private Context context;
    /**
     * A new directory for every test, so a TAPK folder left by an earlier test cannot make the
     * existence checks pass.
     */
    private File external;

    @Before
    public void reset() throws Exception {
        BackupTestApps.reset();
        context = RuntimeEnvironment.getApplication();
        external = Files.createTempDirectory("backup-ext").toFile();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        ShadowEnvironment.addExternalDir("0");
    }

    /** Without all-files access "set up" asks for it; coming back with it granted sets up the folder. */
    @Test
    public void askForAccessThenSetUp() throws Exception {
        // Registers a settings activity with a filter for the all-files-access action, the default
        // category and the package scheme, so the fragment's request resolves to an activity.
        android.content.ComponentName settings = new android.content.ComponentName("com.android.settings", "AllFilesAccess");
        android.content.IntentFilter filter = new android.content.IntentFilter(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(settings, filter);
        // Unset, the all-files-access op falls back to the permission, which is not granted yet.
        shadowOf((android.app.AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(92,
                context.getApplicationInfo().uid, context.getPackageName(), android.app.AppOpsManager.MODE_DEFAULT);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BackupFragment()).commitNow();
        // Waits for the setup button, because the fragment may fill its view after commitNow
        // returns.
        BackupTestApps.await(() -> activity.findViewById(R.id.button_lbs_setup_tapk_dir) != null);

        activity.findViewById(R.id.button_lbs_setup_tapk_dir).performClick();

        File tapk = new File(external, "TAPK");
        // Nothing is created while access is still missing.
        assertTrue(!tapk.exists());
        // The request was started for a result, which receiveResult answers further down.
        android.content.Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, ask.getAction());
        // Granted before the result is delivered, so access is present when the fragment handles
        // RESULT_OK.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        shadowOf(activity).receiveResult(ask, android.app.Activity.RESULT_OK, null);
        assertTrue(tapk.isDirectory());
    }

    /** Without a folder the tab shows the setup; "set up" creates <external>/TAPK and stores it. */
    @Test
    public void setUpTapkFolderFromTheTab() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BackupFragment()).commitNow();
        BackupTestApps.await(() -> activity.findViewById(R.id.button_lbs_setup_tapk_dir) != null);
        View setup = activity.findViewById(R.id.fragment_container_backup_storage_setup);
        // Without a stored folder, the setup panel is visible.
        assertEquals(View.VISIBLE, setup.getVisibility());

        activity.findViewById(R.id.button_lbs_setup_tapk_dir).performClick();

        File tapk = new File(external, "TAPK");
        assertTrue(tapk.isDirectory());
        // The folder is stored as a file URI string under backup_dir_uri in the
        // local_backup_storage preferences.
        assertEquals(android.net.Uri.fromFile(tapk).toString(), context.getSharedPreferences("local_backup_storage", 0).getString("backup_dir_uri", null));
        // The panel's hiding is awaited rather than asserted straight away, since it may not
        // happen within the click.
        BackupTestApps.await(() -> setup.getVisibility() == View.GONE);
    }
}
