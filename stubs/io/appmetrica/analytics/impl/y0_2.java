// Smallest declaration of an AppMetrica SDK internal that the merged library code in
// app.tv.server.TaskRunnable compiles against; the stand-in SDK never runs it.
package io.appmetrica.analytics.impl;

public class y0_2 {
    public void o() {
    }
}
