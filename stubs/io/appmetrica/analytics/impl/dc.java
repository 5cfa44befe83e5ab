// Smallest declaration of an AppMetrica SDK internal that the merged adb.security.StatusRunnable
// names in its default branch (a callback with a success flag); the app's jobs never reach it.
package io.appmetrica.analytics.impl;

public class dc {
    public static void a(dc callback, boolean success) {
    }
}
