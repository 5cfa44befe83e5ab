/*
 * Exercises MainActivity under Robolectric in three areas: the bottom navigation and its tab
 * switching, the consent overlay that holds back analytics, and an APK opened with ACTION_VIEW
 * before consent. setUp resets the static state that tests share, so events and preferences from
 * one test do not reach the next. launch() starts the activity the way the launcher would and
 * drains the main looper. shown() judges a tab only by its fragment, looked up by tag. The file
 * test shows that a file arriving early is only previewed, and reaches the installer tab's sheet
 * once consent is given.
 */
package ru.jalvatra.tapk.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.jalnorix.AnalyticsReporter;
import app.jalnorix.AppPreferences;
import app.settings.InstallerApks;
import app.ui.dialogs.UpdateDialog;
import io.appmetrica.analytics.AppMetrica;
import ru.jalvatra.tapk.R;

@RunWith(RobolectricTestRunner.class)
// Robolectric has no storage volume for isExternalStorageManager to ask; the settings test's shadow answers.
@org.robolectric.annotation.Config(shadows = app.settings.SettingsMainTest.SettingsEnvironment.class)
public class StartMainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        // The start-up version check goes to a closed local port instead of the store's host.
        System.setProperty("tapk.server", "http://127.0.0.1:9");
        app = RuntimeEnvironment.getApplication();
        // These statics outlive a single test in the same JVM, so each is reset here; clearing
        // AppMetrica.reported is what lets the consent test expect an empty list before the click
        // and read app_launch as the last event after it.
        AppPreferences.instance = null;
        AnalyticsReporter.enabled = false;
        AppMetrica.reported.clear();
    }

    private ActivityController<MainActivity> launch() {
        // Taking the intent from the package manager also checks that the manifest's launcher
        // entry resolves to MainActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume; the idle then runs work posted to the main
        // thread, such as fragment transactions.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private boolean shown(MainActivity activity, String tag) {
        // A tag whose fragment is missing, not added or hidden counts as not shown, so assertFalse
        // holds whichever way the activity puts a tab away.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    @Test
    public void launcherOpensFourTabsAndOpenTabPicksOne() {
        // Pre-accepting consent starts this test past the overlay that the next test expects to
        // cover the screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("accepted", true).commit();
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();

        Menu menu = activity.bottomNav.getMenu();
        assertEquals(4, menu.size());
        int[] ids = {R.id.menu_installer, R.id.menu_backup, R.id.menu_update, R.id.menu_settings};
        // Position matters: item i must carry ids[i], so a reordered menu fails here.
        for (int i = 0; i < ids.length; i++) assertEquals(ids[i], menu.getItem(i).getItemId());
        assertTrue(shown(activity, "installer"));
        // On the installer tab the settings toolbar is gone; it appears only while the settings
        // tab is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.settings_toolbar).getVisibility());

        // The bottom navigation's item views carry their menu item ids, so this click selects the
        // settings tab like a tap would.
        activity.findViewById(R.id.menu_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, "settings"));
        assertFalse(shown(activity, "installer"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_toolbar).getVisibility());

        // newIntent reaches the running activity rather than a new one; the extra names the tab by
        // its fragment tag, and the selected menu item must follow it.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("ru.jalvatra.tapk.extra.OPEN_TAB", "backup"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, "backup"));
        assertFalse(shown(activity, "settings"));
        assertEquals(R.id.menu_backup, activity.bottomNav.getSelectedItemId());
        assertEquals(View.GONE, activity.findViewById(R.id.settings_toolbar).getVisibility());

        List<String> shortcuts = new ArrayList<>();
        // Only the presence of the ids id1 and id2 is checked; other shortcuts and their order do
        // not matter.
        for (ShortcutInfoCompat shortcut : ShortcutManagerCompat.getDynamicShortcuts(activity)) shortcuts.add(shortcut.getId());
        assertTrue(shortcuts.contains("id1") && shortcuts.contains("id2"));
    }

    @Test
    public void consentOverlayCoversScreenUntilAccepted() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        MainActivity activity = launch().get();

        View overlay = activity.findViewById(R.id.cookies_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Nothing is reported before consent.
        assertTrue(AppMetrica.reported.isEmpty());

        // The click takes effect without an idle: the overlay hides, "accepted" is stored,
        // AppMetrica is activated and app_launch is reported last.
        activity.findViewById(R.id.btnAcceptCookies).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("accepted", false));
        assertNotNull(AppMetrica.activated);
        assertEquals("app_launch", AppMetrica.reported.get(AppMetrica.reported.size() - 1).getKey());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the preview decodes the app's icon
    public void fileArrivingBeforeConsentIsPreviewedThenOpened() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        // The assertions below expect the label and version text that this helper's APK carries.
        File apk = InstallerApks.apk(Files.createTempDirectory("start").toFile(), "demo.apk", "com.example.demo", null, 5);
        Uri uri = Uri.fromFile(apk);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        // Each idle runs what loading has posted back; the 30-second bound keeps a load that never
        // ends from hanging the test, letting the assertions fail instead.
        for (long end = System.currentTimeMillis() + 30000; activity.loadingFile && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.VISIBLE, activity.findViewById(R.id.cookies_install_app_info).getVisibility());
        assertEquals("Demo App", ((TextView) activity.findViewById(R.id.cookies_install_title)).getText().toString());
        assertEquals("1.5 (5)", ((TextView) activity.findViewById(R.id.cookies_install_version)).getText().toString());
        // Before consent there must be no install sheet: either the installer tab does not exist
        // yet or it holds no child tagged installerx_dialog.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("installer") == null
                || activity.getSupportFragmentManager().findFragmentByTag("installer").getChildFragmentManager().findFragmentByTag("installerx_dialog") == null);

        activity.findViewById(R.id.btnAcceptCookies).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting hands the pending file to the installer tab, whose UpdateDialog lists the same
        // uri first in its "uris" argument.
        Fragment installer = activity.getSupportFragmentManager().findFragmentByTag("installer");
        UpdateDialog sheet = (UpdateDialog) installer.getChildFragmentManager().findFragmentByTag("installerx_dialog");
        assertEquals(uri, sheet.requireArguments().getParcelableArrayList("uris").get(0));
    }
}
