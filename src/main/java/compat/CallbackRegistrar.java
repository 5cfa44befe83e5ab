/*
 * Contract for adding and removing a Listener from a callback source.
 */
package compat;

import p0.Listener;

public interface CallbackRegistrar {

    void registerCallback(Listener listener);

    void unregisterCallback(Listener listener);

}
