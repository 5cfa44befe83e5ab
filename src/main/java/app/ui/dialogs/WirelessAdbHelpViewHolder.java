package app.ui.dialogs;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import connection.HttpCall;
import imagecache.CacheStrategy;
import imageoptions.BaseImageOptions;
import imageoptions.ImageOptions;

import ru.jalvatra.tapk.R;

public final class WirelessAdbHelpViewHolder extends RecyclerView.ViewHolder {
    public final TextView caption;
    public final ImageView image;
    public HttpCall pendingRequest;
    public String currentUrl;

    public WirelessAdbHelpViewHolder(View view) {
        super(view);
        this.image = (ImageView) view.findViewById(R.id.wireless_adb_help_image);
        this.caption = (TextView) view.findViewById(R.id.wireless_adb_help_caption);
    }

    /**
     * url must be non-null. Data arriving for a URL other than currentUrl is dropped, for example
     * after the holder was rebound to another slide or recycled, which sets currentUrl to null.
     */
    public final void showImage(String url, byte[] data) {
        if (!url.equals(this.currentUrl)) {
            return;
        }
        // The request has finished, so there is nothing left for a rebind to cancel.
        this.pendingRequest = null;
        ImageView view = this.image;
        com.bumptech.glide.m_2 request = com.bumptech.glide.b_2.d(view).k(Drawable.class).B(data);
        // Only apply the cache options that the request does not set itself
        if (!BaseImageOptions.isSet(request.a, 4)) {
            request = request.a((ImageOptions) new ImageOptions().cacheStrategy(CacheStrategy.NONE));
        }
        if (!BaseImageOptions.isSet(request.a, 256)) {
            // Built once and shared through a static field; it is locked with auto-clone enabled
            // so later changes work on a copy, not the shared object.
            if (ImageOptions.skipMemoryCacheOptions == null) {
                ImageOptions options = (ImageOptions) new ImageOptions().skipMemoryCache(true);
                if (options.locked && !options.autoCloneEnabled) {
                    throw new IllegalStateException("You cannot auto lock an already locked options object, try clone() first");
                }
                options.autoCloneEnabled = true;
                options.locked = true;
                ImageOptions.skipMemoryCacheOptions = options;
            }
            request = request.a(ImageOptions.skipMemoryCacheOptions);
        }
        ((com.bumptech.glide.m_2) ((com.bumptech.glide.m_2) request.j(R.drawable.ic_wireless_adb_help))
                .e(R.drawable.ic_wireless_adb_help)).z(view);
    }
}
