/*
 * Contract for start and stop notifications, each carrying a Listener.
 */
package compat;

import p0.Listener;

public interface LifecycleObserver {

    void onStart(Listener listener);

    void onStop(Listener listener);

}
