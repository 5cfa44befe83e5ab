/*
 * Routes a generic FilterConfig to the factory's single-choice or sort creation method by its
 * runtime class; any other class is rejected. The two other helpers return null without using
 * their arguments.
 */
package ru.jalvatra.tapk.flexfilter.builtin;

import ru.jalvatra.tapk.flexfilter.applier.CustomFilter;
import ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice.SingleChoiceFilterConfig;
import ru.jalvatra.tapk.flexfilter.builtin.filter.sort.SortFilterConfig;
import ru.jalvatra.tapk.flexfilter.config.core.FilterConfig;

public abstract class BuiltinFilterFactories {
    public static CustomFilter createCustomFilter(final DefaultCustomFilterFactory defaultCustomFilterFactory, final FilterConfig filterConfig) {
        // Checks run in order, so a config that is an instance of both types goes to the
        // single-choice method.
        if (filterConfig instanceof SingleChoiceFilterConfig) {
            return defaultCustomFilterFactory.createCustomSingleChoiceFilter((SingleChoiceFilterConfig) filterConfig);
        }
        if (filterConfig instanceof SortFilterConfig) {
            return defaultCustomFilterFactory.createCustomSortFilter((SortFilterConfig) filterConfig);
        }
        // A null config fails both instanceof checks and then throws NullPointerException from
        // getClass instead of this exception.
        throw new IllegalArgumentException("Unsupported FilterConfig class: " + filterConfig.getClass().getCanonicalName());
    }

    public static CustomFilter createSingleChoiceFilter(final DefaultCustomFilterFactory defaultCustomFilterFactory, final SingleChoiceFilterConfig singleChoiceFilterConfig) {
        return null;
    }

    public static CustomFilter createSortFilter(final DefaultCustomFilterFactory defaultCustomFilterFactory, final SortFilterConfig sortFilterConfig) {
        return null;
    }
}
