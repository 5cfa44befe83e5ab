// Smallest declaration of a library internal (a Google Play services connection listener) that
// app.info.RequestDispatcher implements; the app's own jobs never run that branch.
package callbacks;

import app.common.ImageRequest;

public interface RequestListener {
    void enqueue(ImageRequest result);
}
