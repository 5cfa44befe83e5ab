/*
 * Filter with a per-element test and a whole-list transformation.
 */
package ru.jalvatra.tapk.flexfilter.applier;

import java.util.List;

public interface CustomFilter<T> {

    boolean filterSimple(T value);

    List<T> filterComplex(List<T> list);
}
