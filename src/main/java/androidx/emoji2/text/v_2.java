package androidx.emoji2.text;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;

import app.http.UpdateInfo;
import app.listeners.UpdatesFragment;
import okhttp3.OkHttpClient;

/**
 * The app's merged four-argument callback; {@code kind} picks the job. Kind 2 is the update tab's
 * swipe-to-refresh listener (a = the fragment, b = its root view, c = the SwipeRefreshLayout).
 * Built on a Context it is the client of the start-up version check: c is the OkHttp client, d
 * the main-thread handler that the result is posted to.
 */
public final class v_2 implements SwipeRefreshLayout.OnRefreshListener, okhttp3.Callback {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;
    public Object d;

    public v_2(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    /**
     * Kind 11 is what the installer tab shows of a recent file: b = its title, c = the line under
     * it, d = its icon (null keeps the placeholder).
     */
    public v_2(String title, String subtitle, android.graphics.drawable.Drawable icon, int kind, boolean unused) {
        this(null, title, subtitle, kind);
        this.d = icon;
    }

    /** Kind 11 made from the file alone: its name and date. */
    public static v_2 u(app.jalnorix.ApkFileEntry entry) {
        String date = java.text.DateFormat.getDateInstance().format(new java.util.Date(entry.lastModified));
        return new v_2(entry.displayName, date, null, 11, false);
    }

    public v_2(Context context) {
        this(null, null, new OkHttpClient(), 0);
        this.d = new Handler(Looper.getMainLooper());
    }

    /**
     * Reads the version server's answer: whether to show the dialog ("update_needed"), whether
     * the update is forced ("force_update"), its message and the download link.
     */
    public static UpdateInfo o(v_2 client, JSONObject json) {
        UpdateInfo info = new UpdateInfo();
        info.show = json.optBoolean("update_needed", false);
        info.forceUpdate = json.optBoolean("force_update", false);
        info.message = json.optString("message", "");
        info.downloadLink = json.optString("download_link", "");
        return info;
    }

    /** Kind 20 is the output of one backup (a = the File): opens it for writing. */
    public final java.io.OutputStream H() throws java.io.IOException {
        return new java.io.FileOutputStream((java.io.File) a);
    }

    @Override
    public final void onRefresh() {
        switch (kind) {
            case 2: {
                // The spinner of the layout is dropped at once: the tab shows its own loading state
                // until the check answers.
                UpdatesFragment fragment = (UpdatesFragment) a;
                ((SwipeRefreshLayout) c).setRefreshing(false);
                UpdatesFragment.showLoadingState(fragment, (View) b);
                fragment.startUpdateCheck();
                return;
            }
        }
    }

    /** Kind 3 fails quietly: the help slide keeps its placeholder icon. */
    @Override
    public final void onFailure(okhttp3.Call call, java.io.IOException e) {
    }

    /**
     * Kind 3 downloads one help slide's image (a = the WirelessAdbHelpViewHolder, b = its URL,
     * c = the shared cache of image bytes): the bytes are cached and shown on the main thread.
     */
    @Override
    public final void onResponse(okhttp3.Call call, okhttp3.Response response) throws java.io.IOException {
        try (okhttp3.Response r = response) {
            if (kind != 3 || !r.isSuccessful() || r.body() == null) {
                return;
            }
            byte[] bytes = r.body().bytes();
            ((java.util.Map) c).put(b, bytes);
            new Handler(Looper.getMainLooper()).post(() ->
                    ((app.ui.dialogs.WirelessAdbHelpViewHolder) a).showImage((String) b, bytes));
        }
    }
}
