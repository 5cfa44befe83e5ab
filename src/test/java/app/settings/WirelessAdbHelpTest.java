/*
 * Opens WirelessAdbSettingsActivity, taps the help row and walks the ListScrollState slides,
 * checking the step counter, the first caption, the label Next takes on the last slide and that
 * Done removes the help fragment.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.dialogs.ListScrollState;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.WirelessAdbSettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class WirelessAdbHelpTest {
    /** The help row opens the slides; Next and Back step through them, Done on the last closes them. */
    @Test
    public void helpStepsThroughTheSlides() {
        WirelessAdbSettingsActivity activity = Robolectric.buildActivity(WirelessAdbSettingsActivity.class).setup().get();
        WirelessAdbFragment fragment = (WirelessAdbFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("wireless_adb_settings");
        fragment.findPreference("wireless_adb_help").performClick();
        // Runs the queued main-looper work so the help fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ListScrollState help = (ListScrollState) activity.getSupportFragmentManager().findFragmentByTag("wireless_adb_help");
        String[] captions = activity.getResources().getStringArray(R.array.wireless_adb_help_captions);
        // The counter reads "step / total", where total is the number of captions, and it starts
        // at 1.
        assertEquals("1 / " + captions.length, help.stepView.getText().toString());
        // Only the pager's first child is read, which holds slide 1.
        TextView caption = help.pager.getChildAt(0).findViewById(R.id.wireless_adb_help_caption);
        assertEquals(captions[0], caption.getText().toString());

        help.nextButton.performClick();
        assertEquals("2 / " + captions.length, help.stepView.getText().toString());
        help.backButton.performClick();
        assertEquals("1 / " + captions.length, help.stepView.getText().toString());
        // From slide 1, captions.length - 1 clicks reach the last slide; with 4 captions, 3 clicks
        // show 4 / 4.
        for (int i = 1; i < captions.length; i++) {
            help.nextButton.performClick();
        }
        assertEquals(captions.length + " / " + captions.length, help.stepView.getText().toString());
        // On the last slide Next carries the done label, and its click closes the help.
        assertEquals(activity.getString(R.string.wireless_adb_help_done), help.nextButton.getText().toString());
        help.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("wireless_adb_help"));
    }
}
