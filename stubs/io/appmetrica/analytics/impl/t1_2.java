// Smallest declaration of an AppMetrica SDK internal that the merged library code in
// app.tv.server.TaskRunnable compiles against; the stand-in SDK never runs it.
package io.appmetrica.analytics.impl;

public class t1_2 {
    public static void a(Object[] values) {
    }

    public void e() {
    }
}
