/*
 * Binds help slides: each has a caption from titles and an image whose URL is the subtitle at the
 * same index. The item count follows titles, so subtitles may be shorter. Image bytes are read
 * from a concurrent map keyed by URL, and on a miss an OkHttp GET is enqueued, with the holder,
 * URL and that map passed to its callback. Each holder tracks its current URL and pending call,
 * and both binding and recycling cancel the old call and clear Glide on the image view before
 * anything new is shown.
 */
package app.ui.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import ru.jalvatra.tapk.R;

public final class WirelessAdbHelpAdapter extends RecyclerView.Adapter {
    public final String[] subtitles;
    public final String[] titles;
    /**
     * The client comes from the application context, so the adapter holds no reference to an
     * activity.
     */
    public final OkHttpClient requestManager;
    /**
     * A concurrent map is used because it is shared with request callbacks, which OkHttp's enqueue
     * runs on background threads.
     */
    public final ConcurrentHashMap imageCache = new ConcurrentHashMap();

    public WirelessAdbHelpAdapter(Context context, String[] titles, String[] subtitles) {
        this.titles = titles;
        this.subtitles = subtitles;
        this.requestManager = com.bumptech.glide.f.getHttpClient(context.getApplicationContext());
    }

    @Override
    public final int getItemCount() {
        return this.titles.length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        WirelessAdbHelpViewHolder holder = (WirelessAdbHelpViewHolder) viewHolder;

        String title = this.titles[position];
        String[] subtitle = this.subtitles;

        String urlStr;
        // A missing subtitle gives an empty URL, which shows the placeholder icon; trim also makes
        // an all-blank subtitle count as empty.
        if (position < subtitle.length) {
            urlStr = subtitle[position].trim();
        } else {
            urlStr = "";
        }

        TextView textView = holder.caption;
        ImageView imageView = holder.image;

        textView.setText(title);
        imageView.setContentDescription(title);

        // A reused holder may still have a call from its previous item, and cancelling it keeps
        // that download from being handled for this slide.
        if (holder.pendingRequest != null) {
            holder.pendingRequest.cancel();
            holder.pendingRequest = null;
        }

        // currentUrl is set before any load so that showImage can discard results for an earlier
        // URL.
        holder.currentUrl = urlStr;
        // Clearing cancels any Glide load still aimed at this view, so an older image cannot
        // replace the one set next.
        Glide.with(imageView).clear(imageView);

        if (TextUtils.isEmpty(urlStr)) {
            imageView.setImageResource(R.drawable.ic_wireless_adb_help);
            return;
        }

        byte[] imageBytes = (byte[]) this.imageCache.get(urlStr);
        if (imageBytes != null) {
            holder.showImage(urlStr, imageBytes);
        } else {
            // The placeholder stays visible until the download result arrives.
            imageView.setImageResource(R.drawable.ic_wireless_adb_help);

            Request.Builder shell = new Request.Builder();
            shell.url(urlStr);
            shell.method("GET", null);

            Request request = shell.build();
            holder.pendingRequest = this.requestManager.newCall(request);
            holder.pendingRequest.enqueue(new androidx.emoji2.text.v_2(holder, urlStr, this.imageCache, 3));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_wireless_adb_help_slide, viewGroup, false);
        return new WirelessAdbHelpViewHolder(view);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        WirelessAdbHelpViewHolder holder = (WirelessAdbHelpViewHolder) viewHolder;
        // Setting currentUrl to null makes any late showImage call on this holder return without
        // loading.
        holder.currentUrl = null;
        if (holder.pendingRequest != null) {
            holder.pendingRequest.cancel();
            holder.pendingRequest = null;
        }
        ImageView imageView = holder.image;
        Glide.with(imageView).clear(imageView);
    }
}
