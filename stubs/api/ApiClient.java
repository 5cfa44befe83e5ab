// Stand-in for a Google Play services internal (not served by a reachable registry) that the
// telemetry branch of adb.pairing.ResolveCompletionListener compiles against; members used only.
package api;

/** A Play services API client. */
public interface ApiClient {
    /** As the Play services connection branch of app.listeners.TaskRunnable calls them. */
    boolean requiresSignIn();

    java.util.Set getScopes();

    void getRemoteService(internal.AccountAccessor accessor, java.util.Set scopes);

    void disconnect(String reason);

    void disconnect();
}
