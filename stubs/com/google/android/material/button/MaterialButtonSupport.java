// Smallest declaration of a library internal (a Material MaterialButton method) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package com.google.android.material.button;

public final class MaterialButtonSupport {
    public static void a(MaterialButton button) {
    }
}
