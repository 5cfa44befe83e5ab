/*
 * Receives connection-state changes and progress from a completion listener.
 */
package adb.pairing;

public interface StateObserver {

    void notifyStateChanged(ConnectionInfo info);

    void notifyProgress(ResolveCompletionListener listener);

}
