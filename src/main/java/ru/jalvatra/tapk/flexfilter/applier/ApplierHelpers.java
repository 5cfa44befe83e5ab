/*
 * Static filter helpers: matchesSimpleFilter always returns false and applyComplexFilter returns
 * the list unchanged.
 */
package ru.jalvatra.tapk.flexfilter.applier;

import java.util.List;

public abstract class ApplierHelpers {
    public static boolean matchesSimpleFilter(CustomFilter customFilter, Object obj) {
      return false;
    }

    public static List applyComplexFilter(CustomFilter customFilter, List list) {
        return list;
    }
}
