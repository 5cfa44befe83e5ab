/*
 * Sorts the rows by app name or package name, using the option currently selected in the config,
 * and returns the sorted rows as a new list.
 */
package filter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import backup.AppDetailsItem;
import ru.jalvatra.tapk.flexfilter.applier.CustomFilter;
import ru.jalvatra.tapk.flexfilter.builtin.filter.sort.SortFilterConfig;
import ru.jalvatra.tapk.flexfilter.builtin.filter.sort.SortFilterConfigOption;

/** Sorts the backup tab's rows by the selected key ("name" or "package") and direction. */
public final class SortFilter implements CustomFilter<AppDetailsItem> {
    public final SortFilterConfig config;

    public SortFilter(SortFilterConfig config) {
        this.config = config;
    }

    @Override
    public boolean filterSimple(AppDetailsItem item) {
        // Returning false keeps every row, so this filter reorders the rows but never removes any.
        return false;
    }

    @Override
    public List<AppDetailsItem> filterComplex(List<AppDetailsItem> list) {
        SortFilterConfigOption option = config.getSelectedOption();
        // Any option id other than "package" sorts by name. Names are lowercased, so "apps" and
        // "Apps" compare equal, and String.valueOf turns a null name into "null".
        Comparator<AppDetailsItem> comparator = "package".equals(option.id())
                ? Comparator.comparing(item -> item.app.packageName)
                : Comparator.comparing(item -> String.valueOf(item.app.name).toLowerCase());
        // Sorting a copy leaves the list that was passed in unchanged.
        ArrayList<AppDetailsItem> sorted = new ArrayList<>(list);
        sorted.sort(option.ascending() ? comparator : comparator.reversed());
        return sorted;
    }
}
