// Smallest declaration of a library internal (Google Play services / AppCompat, not served by a
// reachable registry) that the merged library branches of app.listeners.TaskRunnable compile
// against; the app's own jobs never run those branches.
package signin;

import app.common.ImageRequest;
import internal.AccountResponse;

public final class SignInResponse {
    public ImageRequest result;
    public AccountResponse accountResponse;
}
