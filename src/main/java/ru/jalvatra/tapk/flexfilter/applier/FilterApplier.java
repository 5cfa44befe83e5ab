/*
 * Runs a composite filter over a list in two phases. First, every element that any flattened
 * filter's filterSimple accepts is removed. Then the survivors pass through each filter's
 * filterComplex in order. The input list is never modified; results collect in a new list.
 */
package ru.jalvatra.tapk.flexfilter.applier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterApplier<T> {

    public List<T> apply(ComplexCustomFilter<T> complexCustomFilter, List<T> list) {
        List<T> arrayList = new ArrayList<>();
        List<T> arrayList2 = arrayList;
        List<CustomFilter<T>> flatMap = complexCustomFilter.flatMap();
        Iterator<T> it = list.iterator();
        while (it.hasNext()) {
            T next = it.next();
            // an element is dropped as soon as one simple filter matches it
            boolean add = true;
            Iterator<CustomFilter<T>> it3 = flatMap.iterator();
            while (it3.hasNext()) {
                if (it3.next().filterSimple(next)) {
                    add = false;
                    break;
                }
            }
            if (add) {
                arrayList2.add(next);
            }
        }
        // Each filter receives the previous one's output, so for filters [a, b] the result is
        // b.filterComplex(a.filterComplex(kept)).
        Iterator<CustomFilter<T>> it2 = flatMap.iterator();
        while (it2.hasNext()) {
            arrayList2 = it2.next().filterComplex(arrayList2);
        }
        return arrayList2;
    }
}
