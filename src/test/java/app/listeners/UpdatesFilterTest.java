/*
 * Checks the sort and filter rules of the updates tab on three items by driving UpdatesFragment
 * directly: it fills allItems, edits the config that FilterState builds from the tab's prefs,
 * applies it and reads buildItemList.
 */
package app.listeners;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.jalnorix.AppPreferences;
import app.settings.filter.FilterState;
import app.updates.UpdateItem;
import ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice.SingleChoiceFilterConfig;
import ru.jalvatra.tapk.flexfilter.builtin.filter.sort.SortFilterConfig;
import ru.jalvatra.tapk.flexfilter.config.core.ComplexFilterConfig;

@RunWith(RobolectricTestRunner.class)
public class UpdatesFilterTest {

    private static UpdateItem item(String pkg, String label, String code, String oldCode, boolean beta, boolean mismatch) {
        // Only package, label, the two version codes and the beta and mismatch flags vary; the
        // other fields are fixed.
        return new UpdateItem(pkg, label, "2", "1", code, oldCode, "", "", beta, mismatch);
    }

    private static String labels(ArrayList list) {
        StringBuilder out = new StringBuilder();
        for (Object o : list) out.append(((UpdateItem) o).label).append(' ');
        return out.toString().trim();
    }

    /** Sorting by name and by version difference, both directions, and the OR of two YES filters. */
    @Test
    public void sortAndFilterRules() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.instance = null;
        // commit writes synchronously, so the flag is in place before the fragment is created.
        AppPreferences.getInstance(context).preferences.edit().putBoolean("show_updates", true).commit();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UpdatesFragment tab = new UpdatesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.allItems = new ArrayList<>(Arrays.asList(
                item("c.pkg", "Alpha", "30", "10", false, false),
                item("a.pkg", "Gamma", "15", "10", true, false),
                item("b.pkg", "Beta", "12", "10", false, true)));

        ComplexFilterConfig config = new FilterState(tab.filterPrefs).buildFilterConfig(context);
        SortFilterConfig sort = (SortFilterConfig) config.filters().get(0);
        // Option 1 sorts by name: Alpha, Beta, Gamma.
        sort.options().get(1).setSelected();
        tab.onApplyConfig(config);
        assertEquals("Alpha Beta Gamma", labels(tab.buildItemList("")));

        // Option 3 sorts by the code difference, here descending: Alpha 30-10=20, Gamma 15-10=5,
        // Beta 12-10=2.
        sort.options().get(3).setSelected();
        sort.options().get(3).setAscending(false);
        tab.onApplyConfig(config);
        assertEquals("Alpha Gamma Beta", labels(tab.buildItemList("")));
        // The query matches only the package b.pkg, so just Beta is left.
        assertEquals("Beta", labels(tab.buildItemList("b.pk")));

        ((SingleChoiceFilterConfig) config.filters().get(1)).options().get(1).setSelected();
        ((SingleChoiceFilterConfig) config.filters().get(2)).options().get(1).setSelected();
        // Option 1 of filters 1 and 2 keeps Gamma, beta only, and Beta, mismatch only, and drops
        // Alpha, which is neither, so the two filters join by OR; the descending sort still puts 5
        // before 2.
        tab.onApplyConfig(config);
        assertEquals("Gamma Beta", labels(tab.buildItemList("")));
    }
}
