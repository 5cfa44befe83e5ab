/*
 * Loads a chosen package file's details in two steps using two instances of this class. A mode 0
 * instance resolves the file's display name, reads its metadata through a MetadataReader, and
 * posts a mode 1 instance carrying the results to the activity's main handler. The mode 1 instance
 * drops results whose requestId no longer matches activity.loadRequestId, or that arrive after the
 * activity is destroyed. Otherwise it stores the result on the activity, fills the title, version
 * and icon views, and then hands any URI held in the activity's pending fields to
 * handleIncomingUri.
 */
package app.listeners;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;

import app.archive.apk.MetadataReaderBuilder;
import app.archive.reader.MetadataReader;
import app.archive.reader.ReadOptions;
import app.installer.postprocess.ConfigDescriptionPostprocessor;
import app.installer.postprocess.ConfigSortPostprocessor;
import app.metadata.InstallMetadata;
import state.Settings;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.MainActivity;

public final class PendingInstallTask implements Runnable {

    // 0: read the file's metadata off the main thread; 1: show the result on the main thread
    public final int mode;
    public final MainActivity activity;
    public final String fallbackName;
    /**
     * Holds the Context in mode 0 and the Settings result in mode 1. Likewise, extra holds the Uri
     * in mode 0 and the InstallMetadata in mode 1.
     */
    public final Object payload;
    public final Object extra;
    /**
     * Carried unchanged from the mode 0 task into the mode 1 task it posts, so the result can be
     * matched against the activity's current load.
     */
    public final int requestId;
    public final TextView titleView;
    public final TextView sizeView;
    public final ImageView iconView;

    /**
     * Builds the mode 1 task. Settings and cached may both be null when reading failed or yielded
     * nothing usable.
     */
    public PendingInstallTask(MainActivity activity, int requestId, Settings settings, InstallMetadata cached, TextView titleView, String fallbackName, TextView sizeView, ImageView iconView) {
        mode = 1;
        this.activity = activity;
        this.requestId = requestId;
        this.payload = settings;
        this.extra = cached;
        this.titleView = titleView;
        this.fallbackName = fallbackName;
        this.sizeView = sizeView;
        this.iconView = iconView;
    }

    /**
     * Builds the mode 0 task, which holds the Context and Uri until run reads them.
     */
    public PendingInstallTask(MainActivity activity, String fallbackName, Context appContext, Uri uri, int requestId, TextView titleView, TextView sizeView, ImageView iconView) {
        mode = 0;
        this.activity = activity;
        this.fallbackName = fallbackName;
        this.payload = appContext;
        this.extra = uri;
        this.requestId = requestId;
        this.titleView = titleView;
        this.sizeView = sizeView;
        this.iconView = iconView;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> {
                Context appContext = (Context) payload;
                Uri uri = (Uri) extra;
                Settings settings = null;
                InstallMetadata cached = null;
                // Starts as the caller's name and is replaced only by a non-null, non-empty
                // display name.
                String name = fallbackName;

                try {
                    ReadOptions readOptions = new ReadOptions(appContext);
                    String displayName = com.bumptech.glide.d_2.getDisplayName(appContext, uri);
                    if (displayName != null && !displayName.isEmpty()) {
                        name = displayName;
                    }

                    MetadataReaderBuilder builder = new MetadataReaderBuilder(
                            appContext,
                            new androidx.emoji2.text.p_2(appContext, 2)
                    );

                    builder.addPostprocessor(new ConfigDescriptionPostprocessor(appContext));
                    builder.addPostprocessor(new ConfigSortPostprocessor());

                    MetadataReader metadataReader = new MetadataReader(
                            appContext,
                            builder
                    );
                    var alist = metadataReader.read(
                            Collections.singletonList(uri),
                            readOptions
                    );
                    // Exactly one result is accepted; zero or several results leave settings null.
                    settings = alist.size() == 1 ? (Settings) alist.get(0) : null;
                    // Cached metadata is taken only from an enabled result with a source;
                    // otherwise the title falls back to the name.
                    if (settings != null && settings.enabled && settings.source != null) {
                        cached = settings.source.settings;
                    }
                } catch (Exception e) {
                    // A failure is only logged. The task still posts a result, so the activity
                    // leaves its loading state with whatever was read before the exception,
                    // possibly nothing.
                    Log.w("PolicyOverlay", "Unable to read pending installation metadata", e);
                }

                // A null or empty name becomes the unknown-file string, so the title never shows
                // blank.
                if (name == null || name.isEmpty()) {
                    name = activity.getString(R.string.cookies_install_unknown_file);
                }

                // The view updates are handed to the main handler as a new mode 1 task with the
                // same views and request id.
                activity.mainHandler.post(new PendingInstallTask(activity, requestId, settings, cached, titleView, name, sizeView, iconView));
            }

            default -> {
                final Settings settings = (Settings) payload;
                final InstallMetadata cached = (InstallMetadata) extra;

                // Returning here leaves views, pendingInstall and loadingFile untouched for a load
                // that is no longer current.
                if (requestId != activity.loadRequestId || activity.isDestroyed()) {
                    return;
                }

                activity.pendingInstall = settings;
                activity.loadingFile = false;

                if (cached == null) {
                    titleView.setText(fallbackName);
                    sizeView.setVisibility(View.GONE);
                } else {
                    // Example: a null or empty label shows the name resolved in mode 0 instead.
                    String title = cached.label != null && !cached.label.isEmpty() ? cached.label : fallbackName;
                    titleView.setText(title);
                    String size;
                    // Example: versionName "2.1" with code 45 gives "2.1 (45)". "2.1" with code 0
                    // gives "2.1". No name with code 45 gives "45". Neither gives "", which hides
                    // the view.
                    if (cached.versionName != null && !cached.versionName.isEmpty()) {
                        if (cached.versionCode > 0) {
                            size = cached.versionName + " (" + cached.versionCode + ")";
                        } else {
                            size = cached.versionName;
                        }
                    } else if (cached.versionCode > 0) {
                        size = String.valueOf(cached.versionCode);
                    } else {
                        size = "";
                    }

                    sizeView.setText(size);
                    sizeView.setVisibility(size.isEmpty() ? View.GONE : View.VISIBLE);

                    // Without an icon URI the icon view keeps whatever image it already had.
                    if (cached.iconUri != null) {
                        iconView.setImageURI(cached.iconUri);
                    }
                }

                // StoredInfo reads pendingInstall just after it was set above, so it is this
                // task's settings.
                if (activity.pendingFlag) {
                    final Uri stored = activity.pendingUri;
                    final Settings storedInfo = activity.pendingInstall;

                    // All three fields are cleared before handleIncomingUri runs, so the same
                    // stored URI is replayed only once.
                    activity.pendingUri = null;
                    activity.pendingInstall = null;
                    activity.pendingFlag = false;

                    if (stored != null) {
                        activity.handleIncomingUri(stored, storedInfo);
                    }
                }
            }
        }
    }
}
