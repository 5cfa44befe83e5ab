package filter;

import backup.AppDetailsItem;
import ru.jalvatra.tapk.flexfilter.applier.CustomFilter;
import ru.jalvatra.tapk.flexfilter.applier.ApplierHelpers;
import ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice.SingleChoiceFilterConfig;

import java.util.List;

/**
 * A yes/no filter of the backup tab on one property of a row: mode 0 split APKs, 1 system app,
 * 2 has backups. "yes" drops the rows without it, "no" the rows with it.
 */
public final class SingleChoiceFilter implements CustomFilter<AppDetailsItem> {
    public final SingleChoiceFilterConfig config;
    public final int mode;

    public SingleChoiceFilter(SingleChoiceFilterConfig config, int mode) {
        this.config = config;
        this.mode = mode;
    }

    @Override
    public boolean filterSimple(AppDetailsItem item) {
        boolean value = switch (mode) {
            case 0 -> item.split;
            case 1 -> item.system;
            default -> item.backupCount > 0;
        };
        return switch (config.getSelectedOption().id()) {
            case "yes" -> !value;
            case "no" -> value;
            default -> false;
        };
    }

    @Override
    public List<AppDetailsItem> filterComplex(List<AppDetailsItem> list) {
        return ApplierHelpers.applyComplexFilter(this, list);
    }
}
