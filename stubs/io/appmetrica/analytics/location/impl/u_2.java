// Smallest declaration of an AppMetrica SDK internal that the merged library code in
// app.listeners.MultiCallback compiles against; the stand-in SDK never runs it.
package io.appmetrica.analytics.location.impl;

import android.location.LocationManager;

public class u_2 {
    public static Object a(u_2 target, LocationManager manager) {
        return null;
    }
}
