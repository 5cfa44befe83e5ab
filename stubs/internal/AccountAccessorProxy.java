// Smallest declaration of a library internal (Google Play services / AppCompat, not served by a
// reachable registry) that the merged library branches of app.listeners.TaskRunnable compile
// against; the app's own jobs never run those branches.
package internal;

import android.os.IBinder;

public final class AccountAccessorProxy implements AccountAccessor {
    private final IBinder binder;

    public AccountAccessorProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
