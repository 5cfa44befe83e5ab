/*
 * Robolectric tests of the installer row in advanced settings. Before each test the app singletons
 * are reset, tapk.su points at a path with no su, and AdvancedPreferencesActivity is built; its
 * fragment is then found by tag. picker taps the row and lays out the bottom sheet's list, and
 * enabled reads the enabled flag of its first four rows. The tests change system properties and
 * install a fake store to change what the probes find, then read the stored "installer"
 * preference. Both properties are cleared after each test.
 */
package app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.AdvancedPreferencesActivity;

/** Advanced settings, installer row: each back end is offered as its probe finds it. */
@RunWith(RobolectricTestRunner.class)
public class InstallerChoiceTest {
    AdvancedSettingsFragment fragment;

    @Before
    public void open() {
        InstallerInstallTest.reset();
        // No su at all (the machine's own su would run as this test's user).
        System.setProperty("tapk.su", "/nonexistent/su");
        AdvancedPreferencesActivity activity = Robolectric.buildActivity(AdvancedPreferencesActivity.class).setup().get();
        // Idles the main looper so the preference fragment is attached before it is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (AdvancedSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("advanced_preferences");
    }

    @After
    public void reset() {
        System.clearProperty("tapk.su");
        System.clearProperty("tapk.shizuku.path");
    }

    /** Taps the installer row; returns the picker's rows laid out. */
    RecyclerView picker() {
        fragment.findPreference("installer").performClick();
        FrameLayout content = ShadowDialog.getLatestDialog().findViewById(R.id.container_bottom_sheet_dialog_base_content);
        RecyclerView list = (RecyclerView) content.getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list;
    }

    /**
     * Expects four bound rows; a missing holder at any of them throws NullPointerException.
     */
    static boolean[] enabled(RecyclerView list) {
        boolean[] enabled = new boolean[4];
        for (int i = 0; i < 4; i++) enabled[i] = list.findViewHolderForAdapterPosition(i).itemView.isEnabled();
        return enabled;
    }

    @Test
    public void eachBackEndIsOfferedOnlyWhenItsProbeFindsIt() {
        // With no su and nothing else found, only row 0 is enabled.
        assertArrayEquals(new boolean[]{true, false, false, false}, enabled(picker()));
        // Cleaning the sessions is for root only.
        assertFalse(fragment.findPreference("clean_installer_sessions").isVisible());
        ShadowDialog.getLatestDialog().dismiss();

        // The su and the tapk.shizuku.path directory are files under stubs/root, resolved against
        // the working directory.
        System.setProperty("tapk.su", new File("stubs/root/su").getAbsolutePath());
        System.setProperty("tapk.shizuku.path", new File("stubs/root").getAbsolutePath());
        InstallerMicroGTest.installFakeStore();
        RecyclerView list = picker();
        assertArrayEquals(new boolean[]{true, true, true, true}, enabled(list));
        // Choosing row 2 stores 2 as "installer", so the row's position is the stored value.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).getInt("installer", -1));
    }

    @Test
    public void rootLostAfterThePickerOpenedIsNotStored() {
        System.setProperty("tapk.su", new File("stubs/root/su").getAbsolutePath());
        // The picker is opened while su is reachable, so row 1 is enabled when it is drawn.
        RecyclerView list = picker();
        // su becomes unreachable before the tap, so the test relies on the choice being checked
        // again when it is clicked.
        System.setProperty("tapk.su", "/nonexistent/su");
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Read with a default of 0, so either nothing stored or 0 stored passes.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).getInt("installer", 0));
        assertTrue(shows(fragment.requireActivity().getWindow().getDecorView(), fragment.getString(R.string.settings_main_use_root_error)));
    }

    /**
     * Searches the view tree depth first for a TextView whose whole text equals text; it descends
     * only into ViewGroups.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
