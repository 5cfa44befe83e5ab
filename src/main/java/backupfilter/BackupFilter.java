package backupfilter;

import ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice.SingleChoiceFilterConfig;
import ru.jalvatra.tapk.flexfilter.builtin.filter.sort.SortFilterConfig;
import ru.jalvatra.tapk.flexfilter.config.core.ComplexFilterConfig;
import ru.jalvatra.tapk.flexfilter.config.core.FilterConfig;

/** The backup tab's filter settings. */
public final class BackupFilter {
    public final ComplexFilterConfig config;

    public BackupFilter(ComplexFilterConfig config) {
        this.config = config;
    }

    /** True when no row is filtered out and the list is sorted by its first key, ascending. */
    public boolean isDefault() {
        for (FilterConfig filter : config.filters()) {
            if (filter instanceof SingleChoiceFilterConfig single) {
                if (single.getSelectedOption() != single.options().get(0)) return false;
            } else if (filter instanceof SortFilterConfig sort) {
                if (sort.getSelectedOption() != sort.options().get(0) || !sort.getSelectedOption().ascending()) return false;
            }
        }
        return true;
    }
}
