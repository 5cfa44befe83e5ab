/*
 * Registers itself on the given RecyclerView in its constructor and reacts each time a row is
 * attached to the window. If the row's icon is tagged with a path ending in ".apk", the archive is
 * parsed and its icon is posted back to that view. The executor is static and single-threaded, so
 * loads from every loader instance run one at a time, in the order rows were attached.
 */
package app.filepicker.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.filepicker.FilePickerDialog;
import ru.jalvatra.tapk.R;

/**
 * Puts each APK row's app icon in place of the file icon as the row comes on screen, read off
 * the main thread.
 */
public final class ApkIconLoader implements RecyclerView.OnChildAttachStateChangeListener {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final Context context;
    public final RecyclerView recyclerView;
    public FilePickerDialog listener;

    public ApkIconLoader(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(this);
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        ImageView icon = view.findViewById(R.id.file_picker_icon);
        // Rows without the icon view, or whose icon has no String path tag, are skipped.
        if (icon == null || !(icon.getTag() instanceof String)) return;
        String path = (String) icon.getTag();
        if (!path.toLowerCase(java.util.Locale.ROOT).endsWith(".apk")) return;
        executor.execute(() -> {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info == null || info.applicationInfo == null) return;
            // Pointing both source paths at the file lets loadIcon read the icon resource out of
            // the uninstalled archive.
            info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = path;
            Drawable drawable = info.applicationInfo.loadIcon(pm);
            icon.post(() -> {
                // The row may have been rebound to another file while the icon loaded; comparing
                // the tag with the path drops a stale icon.
                if (path.equals(icon.getTag())) icon.setImageDrawable(drawable);
            });
        });
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
    }
}
