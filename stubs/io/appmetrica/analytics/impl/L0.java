// Smallest declaration of an AppMetrica SDK internal that the merged library code in
// app.listeners.TaskRunnable2 compiles against; the stand-in SDK never runs it.
package io.appmetrica.analytics.impl;

import io.appmetrica.analytics.plugins.PluginErrorDetails;

public class L0 {
    public static void a(L0 reporter, PluginErrorDetails details) {
    }
}
