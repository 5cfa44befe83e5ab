// Smallest declaration of Material's internal date-picker clock holder (its time source), which
// ApkScanner.formatDate reads without using; no public counterpart exists.
package com.google.android.material.datepicker;

import java.util.concurrent.atomic.AtomicReference;

public final class x_2 {
    public static final AtomicReference<Object> a = new AtomicReference<>();
}
