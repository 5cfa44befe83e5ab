// Smallest declaration of a library internal (Google Play services / AppCompat, not served by a
// reachable registry) that the merged library branches of app.listeners.TaskRunnable compile
// against; the app's own jobs never run those branches.
package internal;

import android.os.IBinder;

import app.common.ImageRequest;

public final class AccountResponse {
    public ImageRequest result;
    public IBinder accountAccessorBinder;
}
