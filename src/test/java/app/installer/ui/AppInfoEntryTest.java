/*
 * Installs one package with a 2048-byte APK, opens the per-app screen for it and polls the main
 * looper until the app-info panel shows. It then clicks each of the four info buttons, checks the
 * started activity and its package extra, and finally checks the size label. The @Before method
 * clears static singletons left by an earlier test, since each test gets a new application.
 */
package app.installer.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.BackupManageAppActivity;
import ru.jalvatra.tapk.ui.activities.info.CertificateActivity;
import ru.jalvatra.tapk.ui.activities.info.IntentsActivity;
import ru.jalvatra.tapk.ui.activities.info.PermissionsActivity;
import ru.jalvatra.tapk.ui.activities.info.ServicesActivity;

/** The app-info panel of the per-app screen opens the info screens for its app. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoEntryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Forgets the per-process state that an earlier test's application left behind. */
    @Before
    public void reset() throws Exception {
        // Each class keeps a static field named instance; set to null, the next use builds a new
        // one instead of reusing one made for an earlier application.
        for (String name : new String[]{"storage.BackupDirectory", "backup.BackupInfo", "ru.jalvatra.tapk.common.AppDatabase",
                "prefs.SharedPrefsProvider", "app.jalnorix.AppPreferences"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void infoButtonsOpenTheScreensForTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The header's all-files access check asks the first storage volume, which Robolectric lacks.
        ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
        ShadowEnvironment.addExternalDir("0");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.target";
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        File apk = tmp.newFile("base.apk");
        // 2048 zero bytes give the APK a known size, which the last assertion expects in the size
        // label.
        Files.write(apk.toPath(), new byte[2048]);
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);

        // The screen reads its package from the "pkg" extra; setup() takes it through create,
        // start and resume.
        BackupManageAppActivity activity = Robolectric.buildActivity(BackupManageAppActivity.class,
                new Intent(context, BackupManageAppActivity.class).putExtra("pkg", info.packageName)).setup().get();
        // The panel fills in asynchronously, so the test polls for up to 20 seconds, idling the
        // main looper so posted work runs.
        long end = System.currentTimeMillis() + 20000;
        View permissions;
        while ((permissions = activity.findViewById(R.id.btn_permissions)) == null || !permissions.isShown()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no app-info panel");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        int[] buttons = {R.id.btn_permissions, R.id.btn_components, R.id.btn_certificate, R.id.btn_intents};
        Class<?>[] screens = {PermissionsActivity.class, ServicesActivity.class, CertificateActivity.class, IntentsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Each click queues one started intent, and getNextStartedActivity takes it off the
            // queue, so each pass reads its own button's intent.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The permissions screen alone reads its package from "extra_package_name".
            assertEquals(info.packageName, started.getStringExtra(i == 0 ? "extra_package_name" : "package_name"));
        }
        // Formatter.formatFileSize turns 2048 into the same localized text the screen is expected
        // to show.
        assertEquals(Formatter.formatFileSize(context, 2048), ((TextView) activity.findViewById(R.id.tv_app_size)).getText().toString());
    }
}
