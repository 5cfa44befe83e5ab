/*
 * Exercises the main settings screen inside PreferencesActivity: backup name format, theme and
 * language, the switch for the APK view handler, update notifications, the install-permission row
 * and analytics. open builds a new activity and stores its controller, which row and later checks
 * use, so calling open again moves all following lookups to the new screen. row scrolls a
 * preference into view before finding one of its views, and pick taps a row of the bottom sheet
 * that is showing; pick is static so SettingsAdvancedTest reuses it. Each test starts with two
 * singletons cleared, analytics off and the recorded events emptied.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import app.jalnorix.AnalyticsReporter;
import app.listeners.BaseConstants;
import io.appmetrica.analytics.AppMetrica;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.PreferencesActivity;

/** The main settings screen as PreferencesActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsMainTest.SettingsEnvironment.class)
public class SettingsMainTest {
    /** Robolectric's Environment has no storage volume to ask; the app has no all-files access. */
    @Implements(Environment.class)
    public static class SettingsEnvironment extends ShadowEnvironment {
        /**
         * Returning false makes every test here run as if the app lacks all-files access.
         */
        @Implementation
        protected static boolean isExternalStorageManager() {
            return false;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); row() and the tests read it, so it always points at the screen opened last.
     */
    private ActivityController<PreferencesActivity> controller;

    @Before
    public void reset() throws Exception {
        // Both classes keep a static instance field; clearing them keeps an earlier test's
        // instance out of this one.
        for (String name : new String[]{"app.jalnorix.AppPreferences", "storage.BackupDirectory"}) {
            java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Reporting starts off with no recorded events; only the analytics test turns it on.
        AnalyticsReporter.enabled = false;
        AppMetrica.reported.clear();
    }

    private MainSettingsFragment open() {
        controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        // Runs queued main-looper work so the fragment tagged preferences is attached.
        shadowOf(Looper.getMainLooper()).idle();
        return (MainSettingsFragment) controller.get().getSupportFragmentManager().findFragmentByTag("preferences");
    }

    private View row(MainSettingsFragment fragment, String key, int viewId) {
        // The list binds only rows near the visible part, so the preference is scrolled into view
        // and the looper advanced 500 ms before its view is looked up.
        fragment.scrollToPreference(key);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The lookup spans the whole activity, so the id must be unique on screen.
        return controller.get().findViewById(viewId);
    }

    /** Taps a row of the bottom sheet that is showing. */
    static void pick(int row) {
        // Takes the latest dialog Robolectric recorded, so it must be the sheet just opened.
        FrameLayout content = ShadowDialog.getLatestDialog().findViewById(R.id.container_bottom_sheet_dialog_base_content);
        RecyclerView list = (RecyclerView) content.getChildAt(0);
        // Measuring 1000 px wide and at most 4000 px tall, then laying out, creates the view
        // holders; without it findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        // row is an adapter position counted from 0.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Runs the click's queued work so the stored value is there for the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceSummaryAndBackupNameFormat() {
        MainSettingsFragment fragment = open();
        assertTrue(fragment.findPreference("phone_version").getSummary().toString().startsWith("Android "));

        // The name button of the format row stores PACKAGE_NAME_VERSION_CODE in the separate
        // local_backup_storage file, not in the default preferences.
        row(fragment, "backup_file_name_format", R.id.backup_name_format_name).performClick();

        SharedPreferences backup = context.getSharedPreferences("local_backup_storage", 0);
        assertEquals("PACKAGE_NAME_VERSION_CODE", backup.getString("backup_file_name_format", null));
        // The summary's sample name begins with the app's package name and an underscore.
        assertTrue(fragment.backupNameFormatPreference.summary.contains(context.getPackageName() + "_"));
    }

    @Test
    public void themeAndLanguageAreStored() {
        MainSettingsFragment fragment = open();
        row(fragment, "appearance_controls", R.id.appearance_theme_button).performClick();
        // Row 2 of the theme sheet stores night.
        pick(2);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("night", prefs.getString("newtheme", null));

        // Looked up again by tag instead of reusing the earlier reference, so the fragment now
        // attached is used.
        fragment = (MainSettingsFragment) controller.get().getSupportFragmentManager().findFragmentByTag("preferences");
        row(fragment, "appearance_controls", R.id.appearance_language_button).performClick();
        // Row 1 of the language sheet stores en.
        pick(1);
        assertEquals("en", prefs.getString("lang", null));
        // The next screen takes the stored theme: night, then seasonal colours over its own theme.
        fragment = open();
        // The new activity's configuration has the night bit set in uiMode.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, controller.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        row(fragment, "appearance_controls", R.id.appearance_theme_button).performClick();
        // Row 3 stores seasonal; the screen opened next reads it.
        pick(3);
        assertEquals("seasonal", prefs.getString("newtheme", null));
        open();
        TypedValue accent = new TypedValue();
        controller.get().getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
        // The accent resolved from the new activity's theme must be this exact colour.
        assertEquals(0xFFE65100, accent.data);
        assertTrue(controller.get().getSupportActionBar() != null);
    }

    @Test
    public void openApkFilesSwitchTurnsTheViewProxyOffAndOn() {
        // An ACTION_VIEW for an APK with the package-archive type; it is only resolved, never
        // started.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File("/sdcard/a.apk")), "application/vnd.android.package-archive");
        SwitchPreference openApks = open().findPreference("enable_apk_action_view");
        // On a fresh screen the switch starts checked.
        assertTrue(openApks.isChecked());
        openApks.performClick();
        // Turning it off leaves no activity that handles the view intent.
        assertNull(context.getPackageManager().resolveActivity(view, 0));
        // The switch is the component's state, which the screen reads again when it opens.
        openApks = open().findPreference("enable_apk_action_view");
        assertTrue(!openApks.isChecked());
        openApks.performClick();
        // Turning it back on makes BaseConstants the resolved activity again.
        assertEquals(BaseConstants.class.getName(), context.getPackageManager().resolveActivity(view, 0).activityInfo.name);
    }

    @Test
    public void updateNotificationsScheduleAndCancel() {
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(context.getPackageName(), true);
        MainSettingsFragment fragment = open();
        SwitchPreference showUpdates = fragment.findPreference("show_updates");

        // The switch starts off: one click turns it on, shows the badge row and schedules exactly
        // one alarm.
        showUpdates.performClick();
        assertTrue(showUpdates.isChecked());
        assertTrue(fragment.badgePreference.isVisible());
        assertEquals(1, shadowOf((AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification 111 so the second click can be seen removing it.
        manager.notify(111, new Notification());
        showUpdates.performClick();
        assertNull(shadowOf(manager).getNotification(111));
        // Turning updates off also hides the badge row.
        assertTrue(!fragment.badgePreference.isVisible());
    }

    @Test
    public void installPermissionRowAsksAndGoes() {
        // Install permission is refused at first, so the rights_installer row is shown and its
        // click asks for it.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(false);
        MainSettingsFragment fragment = open();
        fragment.findPreference("rights_installer").performClick();

        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, request.intent.getAction());
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        // The handler is called directly with request code 1002 and result 0 after permission was
        // allowed; the row still goes, so its removal follows the permission check rather than the
        // result code.
        fragment.onActivityResult(1002, 0, null);
        assertNull(fragment.findPreference("rights_installer"));
    }

    @Test
    public void settingChangesGoToAnalyticsOnlyWhenAllowed() {
        AnalyticsReporter.enabled = true;
        MainSettingsFragment fragment = open();
        ((SwitchPreference) fragment.findPreference("show_updates")).performClick();
        // The last recorded event must be setting_changed naming show_updates.
        Map.Entry<String, Map<String, Object>> event = AppMetrica.reported.get(AppMetrica.reported.size() - 1);
        assertEquals("setting_changed", event.getKey());
        assertEquals("show_updates", event.getValue().get("setting"));

        ((SwitchPreference) fragment.findPreference("do_anal")).performClick();
        // After do_anal is turned off, the count taken here must not grow when show_updates
        // changes again.
        int reported = AppMetrica.reported.size();
        ((SwitchPreference) fragment.findPreference("show_updates")).performClick();
        assertEquals(reported, AppMetrica.reported.size());
    }
}
