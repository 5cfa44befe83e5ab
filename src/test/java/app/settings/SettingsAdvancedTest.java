/*
 * Checks the advanced settings screen in AdvancedPreferencesActivity: its rows write their choices
 * to the default shared preferences, and its bottom bar hands over to MainActivity. Before each
 * test the AppPreferences singleton is cleared through reflection, so no instance from an earlier
 * test stays in its static field.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.AdvancedPreferencesActivity;
import ru.jalvatra.tapk.ui.activities.MainActivity;

/** The advanced settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAdvancedTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        // The class is found by name and its private static instance field is set to null.
        java.lang.reflect.Field field = Class.forName("app.jalnorix.AppPreferences").getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void rowsStoreTheirChoices() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() suffices because the in-memory preferences change at once; install_source is set
        // to 3 to prove the location row leaves it alone.
        prefs.edit().putInt("installer", 1).putInt("install_source", 3).apply();
        // Registers stats for the data directory, so StatFs queries about it have answers in this
        // test.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        AdvancedPreferencesActivity activity = Robolectric.buildActivity(AdvancedPreferencesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AdvancedSettingsFragment fragment = (AdvancedSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("advanced_preferences");

        // The install location is its own String setting; the install source stays.
        fragment.scrollToPreference("install_location");
        // Gives the list 500 ms to scroll and bind the row before its internal button is looked
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.install_location_internal).performClick();
        // The location is stored as the String "1", while install_source still holds 3.
        assertEquals("1", prefs.getString("install_location", null));
        assertEquals(3, prefs.getInt("install_source", -1));

        fragment.findPreference("limiter").performClick();
        // Row 5 of the sheet stores 5 as the limit, and the summary then shows 100 MB.
        SettingsMainTest.pick(5);
        assertEquals(5, prefs.getInt("limit", -1));
        assertEquals(context.getString(R.string.settings_main_limiter_summary, "100 MB"), fragment.limiterPreference.getSummary().toString());

        // Shizuku is not running, so choosing it keeps the installer that was set.
        prefs.edit().putInt("installer", 0).apply();
        fragment.findPreference("installer").performClick();
        SettingsMainTest.pick(2);
        assertEquals(0, prefs.getInt("installer", -1));
    }

    @Test
    public void bottomBarReturnsToTheMainTabs() {
        AdvancedPreferencesActivity activity = Robolectric.buildActivity(AdvancedPreferencesActivity.class).setup().get();
        // Selecting the update item starts MainActivity with "update" in OPEN_TAB and finishes
        // this activity.
        activity.bottomNavigation.setSelectedItemId(R.id.menu_update);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("update", intent.getStringExtra("ru.jalvatra.tapk.extra.OPEN_TAB"));
        assertTrue(activity.isFinishing());
    }
}
