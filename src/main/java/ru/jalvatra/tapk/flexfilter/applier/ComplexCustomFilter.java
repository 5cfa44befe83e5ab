/*
 * Builds the filters once, in the constructor, one per config entry and in order; flatMap returns
 * that same list, not a copy.
 */
package ru.jalvatra.tapk.flexfilter.applier;

import java.util.ArrayList;
import java.util.List;

import ru.jalvatra.tapk.flexfilter.config.core.ComplexFilterConfig;
import ru.jalvatra.tapk.flexfilter.config.core.FilterConfig;

/** The filters of a ComplexFilterConfig, made by a factory, in the config's order. */
public class ComplexCustomFilter<T> {
    private final List<CustomFilter<T>> filters = new ArrayList<>();

    public ComplexCustomFilter(CustomFilterFactory<T> factory, ComplexFilterConfig config) {
        // Each entry goes through the factory as it is; a config with no filters yields an empty
        // list.
        for (FilterConfig filterConfig : config.filters()) {
            filters.add(factory.createCustomFilter(filterConfig));
        }
    }

    public List<CustomFilter<T>> flatMap() {
        return filters;
    }
}
