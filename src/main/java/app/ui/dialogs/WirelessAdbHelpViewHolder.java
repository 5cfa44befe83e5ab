/*
 * Holds one help slide's caption and image, plus per-bind state: currentUrl is the URL the slide
 * should show, and pendingRequest is the download in flight. showImage renders bytes only when
 * their URL still equals currentUrl, so a result that arrives after the holder was rebound or
 * recycled is discarded. The same icon serves as both the placeholder and the error image.
 */
package app.ui.dialogs;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import okhttp3.Call;

import ru.jalvatra.tapk.R;

public final class WirelessAdbHelpViewHolder extends RecyclerView.ViewHolder {
    public final TextView caption;
    public final ImageView image;
    public Call pendingRequest;
    public String currentUrl;

    public WirelessAdbHelpViewHolder(View view) {
        super(view);
        this.image = (ImageView) view.findViewById(R.id.wireless_adb_help_image);
        this.caption = (TextView) view.findViewById(R.id.wireless_adb_help_caption);
    }

    public final void showImage(String url, byte[] data) {
        // After recycling, currentUrl is null, so equals returns false and nothing loads.
        if (!url.equals(this.currentUrl)) {
            return;
        }
        // With pendingRequest cleared, a later bind or recycle has no call left to cancel.
        this.pendingRequest = null;
        ImageView view = this.image;
        // Loading bytes keeps them out of Glide's disk and memory caches.
        Glide.with(view).as(Drawable.class).load(data)
                .placeholder(R.drawable.ic_wireless_adb_help)
                .error(R.drawable.ic_wireless_adb_help).into(view);
    }
}
