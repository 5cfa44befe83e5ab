package ru.jalvatra.tapk.flexfilter.config.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The filters that one filter dialog shows, in order.
 */
public class ComplexFilterConfig implements Serializable {
    private final ArrayList<FilterConfig> mFilters;

    public ComplexFilterConfig(List<FilterConfig> filters) {
        mFilters = new ArrayList<>(filters);
    }

    public List<FilterConfig> filters() {
        return mFilters;
    }
}
