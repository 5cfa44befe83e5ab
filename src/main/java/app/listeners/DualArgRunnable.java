package app.listeners;

import android.app.Application;

import compat.DiskCache;

/**
 * Two-argument posting helper of the activity recreation code: kind 2 hands the recreated
 * activity's token to its lifecycle callbacks, kind 3 unregisters those callbacks again.
 */
public final class DualArgRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DualArgRunnable(int kind, Object first, Object second, boolean unused) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                ((DiskCache) first).token = second;
                return;
            default:
                ((Application) first).unregisterActivityLifecycleCallbacks((DiskCache) second);
                return;
        }
    }
}
