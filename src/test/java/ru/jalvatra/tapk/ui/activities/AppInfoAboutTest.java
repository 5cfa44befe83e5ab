/*
 * Checks three info screens under Robolectric: AboutActivity, AboutSystemActivity and
 * ChangeLogActivity. Each test first lets background work finish, either by running AsyncTasks
 * inline or by shutting down the activity's executor and awaiting it. It then idles the main
 * looper before reading adapter data or views. The about test follows the intent each button
 * starts. The system-info test installs a system package and sets storage and memory figures, so
 * the counted and formatted values can be predicted.
 */
package ru.jalvatra.tapk.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.info.CertificateBlock;
import app.info.CertificateField;
import app.info.DetailSection;
import preferences.SharedPrefs;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.info.AboutSystemActivity;
import ru.jalvatra.tapk.ui.activities.info.ChangeLogActivity;

/** The About screen, the system info and the changelog it opens. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoAboutTest {

    @Test
    public void aboutOpensSystemInfoChangelogAndLinks() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The header is the full app name followed by the version name 1.9.3.
        assertEquals(activity.getString(R.string.app_name_full) + " 1.9.3", ((android.widget.TextView) activity.findViewById(R.id.tv_about_app1)).getText().toString());

        activity.findViewById(R.id.button_about_system).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is checked
        // in order.
        assertEquals(AboutSystemActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_about_app2).performClick();
        assertEquals(ChangeLogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.about_policy).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(activity.getString(R.string.about_policy_link), link.getDataString());

        // The tenth tap on the logo starts the angry shake; later taps are ignored.
        for (int i = 0; i < 10; i++) {
            activity.findViewById(R.id.iv_about_logo).performClick();
        }
        assertTrue(activity.logoAnimating);
        assertTrue(activity.logoAnimator.isRunning());
    }

    @Test
    public void systemInfoCountsAppsAndMeasuresStorage() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo system = new PackageInfo();
        system.packageName = "com.example.system";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        // FLAG_SYSTEM makes this the one system package, which is why the counter's second figure
        // below is total minus one.
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(context.getPackageManager()).installPackage(system);
        // Counted after the install, so the total includes the system package.
        int total = context.getPackageManager().getInstalledApplications(0).size();
        // 1000 blocks with 400 free and 400 available; the storage assertion works these through
        // into bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1500000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // AsyncTasks run on the calling thread, so their results are already posted when the
        // looper is idled below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        AboutSystemActivity activity = Robolectric.buildActivity(AboutSystemActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<CertificateBlock> blocks = (List<CertificateBlock>) activity.adapter.data;
        assertEquals(Arrays.asList(activity.getString(R.string.device_info), activity.getString(R.string.apps_info),
                activity.getString(R.string.ram_info), activity.getString(R.string.disk_info)),
                Arrays.asList(blocks.get(0).title, blocks.get(1).title, blocks.get(2).title, blocks.get(3).title));
        assertEquals(activity.getString(R.string.apps_counter, total, total - 1), blocks.get(1).fields.get(0).value);
        // 1000 blocks of 4096 bytes, 400 free: 2457600 used and 1638400 free.
        CertificateField storage = blocks.get(3).fields.get(0);
        // 2457600 shows as 2.5 MB and 1638400 as 1.6 MB, which matches units of 1000000 bytes
        // rounded to one decimal (2.4576 and 1.6384).
        assertEquals(activity.getString(R.string.used_free, "2.5 MB", "1.6 MB"), storage.value);

        activity.findViewById(R.id.ic_copy).performClick();
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = cm.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text opens with the same name and version header, a blank line, then the
        // device block title and a colon.
        assertTrue(copied, copied.startsWith(activity.getString(R.string.app_name_full) + " 1.9.3 (7592)\n\n" + activity.getString(R.string.device_info) + ":\n"));
        // The copy reuses the exact value of the storage field, so the clipboard and the screen
        // format storage the same way.
        assertTrue(copied, copied.contains("Storage: " + storage.value + "\n"));
        // The app's own block comes last.
        assertEquals(Arrays.asList("App Info", context.getPackageName()), Arrays.asList(blocks.get(4).title, blocks.get(4).fields.get(1).value));
    }

    @Test
    public void changelogReadsTheAssetInTheChosenLanguage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Written to the app's own preferences file before the activity is built, so its first
        // load uses Chinese.
        context.getSharedPreferences(SharedPrefs.getPrefsName(context), 0).edit().putString("lang", "zh").commit();

        ChangeLogActivity activity = Robolectric.buildActivity(ChangeLogActivity.class).setup().get();
        // Shutdown followed by awaitTermination waits for the load already submitted; its result
        // then arrives when the main looper is idled.
        activity.executor.shutdown();
        assertTrue(activity.executor.awaitTermination(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        List<DetailSection> sections = (List<DetailSection>) activity.adapter.data;
        assertEquals("1.9.3", sections.get(0).title);
        // The second item has no Chinese text and falls back to English.
        assertEquals(Arrays.asList("应用信息页面：权限、组件、证书和意图。", "App backups and restore."), sections.get(0).fields);
        // The list becomes visible once the sections are loaded.
        assertEquals(android.view.View.VISIBLE, activity.recyclerView.getVisibility());
    }
}
