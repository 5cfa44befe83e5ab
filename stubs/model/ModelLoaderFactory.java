// Smallest declaration of a library internal (Glide's ModelLoaderFactory, here without teardown)
// that the merged library code in app.common.AppServices implements; the app's own jobs never run
// that role.
package model;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public interface ModelLoaderFactory {
    ModelLoader build(MultiModelLoaderFactory registry);
}
