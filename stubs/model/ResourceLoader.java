// Smallest declaration of a library internal (Glide's URL model loaders, UrlLoader and
// UrlUriLoader, merged under one kind) that the merged library code in app.common.AppServices
// builds; the app's own jobs never run that role. An http or https model is loaded through the
// GlideUrl loader it wraps.
package model;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.InputStream;

public class ResourceLoader implements ModelLoader<Object, InputStream> {
    private final ModelLoader<GlideUrl, InputStream> urlLoader;
    public final int kind;

    public ResourceLoader(ModelLoader<GlideUrl, InputStream> urlLoader, int kind) {
        this.urlLoader = urlLoader;
        this.kind = kind;
    }

    @Override
    public LoadData<InputStream> buildLoadData(Object model, int width, int height, Options options) {
        return urlLoader.buildLoadData(new GlideUrl(model.toString()), width, height, options);
    }

    @Override
    public boolean handles(Object model) {
        String url = String.valueOf(model);
        return url.startsWith("http://") || url.startsWith("https://");
    }
}
