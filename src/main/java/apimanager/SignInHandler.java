// Smallest declaration of a library internal (Google Play services / AppCompat, not served by a
// reachable registry) that the merged library branches of app.listeners.TaskRunnable compile
// against; the app's own jobs never run those branches.
package apimanager;

import java.util.Set;

import api.ApiClient;
import app.info.RequestDispatcher;

public final class SignInHandler {
    public RequestDispatcher dispatcher;
    public ApiClient signInClient;
    public Set scopes;
}
