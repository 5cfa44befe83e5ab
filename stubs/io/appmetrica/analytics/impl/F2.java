// Smallest declaration of an AppMetrica SDK internal that the merged library code in
// app.listeners.MultiCallback compiles against; the stand-in SDK never runs it.
package io.appmetrica.analytics.impl;

import android.app.usage.UsageStatsManager;

public class F2 {
    public static Object b(n2 target, UsageStatsManager manager) {
        return null;
    }
}
