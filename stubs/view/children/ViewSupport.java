// Smallest declaration of a library internal (core ViewCompat) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package view.children;

import android.view.View;

public final class ViewSupport {
    public static void setViewCallback(View view, Object callback) {
    }
}
