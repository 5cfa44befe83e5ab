// Smallest declaration of an AppMetrica SDK internal that the merged library code in
// app.listeners.TaskRunnable2 compiles against; the stand-in SDK never runs it.
package io.appmetrica.analytics.impl;

public class Ob {
    public static void a(Ob target, V value) {
    }
}
