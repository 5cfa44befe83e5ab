/*
 * Filter factory with one creation method per built-in config type, single-choice and sort.
 * BuiltinFilterFactories.createCustomFilter dispatches a generic config to these methods by its
 * runtime class.
 */
package ru.jalvatra.tapk.flexfilter.builtin;

import ru.jalvatra.tapk.flexfilter.applier.CustomFilter;
import ru.jalvatra.tapk.flexfilter.applier.CustomFilterFactory;
import ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice.SingleChoiceFilterConfig;
import ru.jalvatra.tapk.flexfilter.builtin.filter.sort.SortFilterConfig;
import ru.jalvatra.tapk.flexfilter.config.core.FilterConfig;

public interface DefaultCustomFilterFactory<T> extends CustomFilterFactory<T> {
    @Override
    CustomFilter<T> createCustomFilter(FilterConfig filterConfig);

    CustomFilter<T> createCustomSingleChoiceFilter(SingleChoiceFilterConfig singleChoiceFilterConfig);

    CustomFilter<T> createCustomSortFilter(SortFilterConfig sortFilterConfig);
}
