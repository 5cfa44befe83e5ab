// Smallest declaration of a library internal (core ActivityRecreator.LifecycleCheckCallbacks) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class DiskCache implements Application.ActivityLifecycleCallbacks {
    /** The token of the activity being recreated. */
    public Object token;

    public DiskCache(Activity activity) {
    }

    public void onActivityCreated(Activity activity, Bundle state) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
