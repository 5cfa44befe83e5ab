/*
 * Builds a typed CustomFilter from a FilterConfig.
 */
package ru.jalvatra.tapk.flexfilter.applier;

import ru.jalvatra.tapk.flexfilter.config.core.FilterConfig;

public interface CustomFilterFactory<T> {
    CustomFilter<T> createCustomFilter(FilterConfig filterConfig);
}
