/*
 * Feeds the available-updates widget list from the cached update-check result. onDataSetChanged
 * reloads the cache into items and refreshes localContext; getCount, getViewAt and getItemId then
 * read that snapshot. Each row picks a dark or light layout, applies row colours, version labels,
 * badges and an optional cached icon, and attaches a fill-in intent carrying the update URL. Icons
 * come from files that ApkIconLoader names, decoded and shrunk to 32 dp here.
 */
package widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.update.AvailableUpdate;
import app.update.UpdateCheckResult;
import app.update.UpdateChecker;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;

import app.jalnorix.AndroidUtils;
import app.jalnorix.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import ru.jalvatra.tapk.R;

public final class UpdatesRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    public final Context context;
    /**
     * Recomputed from the application context on every refresh; rows take their theme, strings and
     * icon files through it.
     */
    public Context localContext;
    /**
     * Starts empty so getCount is 0 before the first refresh, and is replaced as a whole rather
     * than changed in place.
     */
    public List<AvailableUpdate> items = Collections.emptyList();

    public UpdatesRemoteViewsFactory(Context context) {
        // Keeps the application-wide context instead of the caller's context.
        this.context = context.getApplicationContext();
        this.localContext = AndroidUtils.localized(this.context);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        localContext = AndroidUtils.localized(context);
        UpdateCheckResult result = UpdateChecker.loadCached(context);
        // A missing cache and an empty update list both lead to an empty widget list.
        if (result == null || result.updates.isEmpty()) {
            items = Collections.emptyList();
        } else {
            // Copying gives getViewAt a fixed snapshot that later changes to result.updates cannot
            // alter.
            List<AvailableUpdate> updates = new ArrayList<>(result.updates);
            items = updates;
        }
    }

    @Override
    public void onDestroy() {
        items = Collections.emptyList();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }

        AvailableUpdate update = items.get(position);
        Context widgetContext = localContext;
        // The theme index decides the layout; for example, a dark theme uses
        // widget_available_updates_item.
        boolean dark = d_2.isWidgetThemeDark(widgetContext, d_2.getWidgetThemeIndex(widgetContext));
        RemoteViews views = new RemoteViews(
                widgetContext.getPackageName(),
                dark ? R.layout.widget_available_updates_item : R.layout.widget_available_updates_item_light
        );

        Context themeContext = localContext;
        // The row theme supplies backgrounds and the three colour ids used below.
        UpdateItem theme = d_2.getWidgetRowTheme(themeContext, d_2.getWidgetThemeIndex(themeContext));
        int textColor = e_2.getColor(themeContext, theme.oldVersion);
        int versionColor = e_2.getColor(themeContext, theme.newVersion);
        int badgeTextColor = e_2.getColor(themeContext, theme.extraInfo);

        views.setInt(R.id.widget_update_item, "setBackgroundResource", theme.backgroundRes);
        views.setInt(R.id.widget_update_item_certificate, "setBackgroundResource", theme.badgeBackground);
        views.setInt(R.id.widget_update_item_beta, "setBackgroundResource", theme.badgeBackground);
        views.setTextColor(R.id.widget_update_item_name, textColor);
        views.setTextColor(R.id.widget_update_item_version_new, versionColor);
        views.setTextColor(R.id.widget_update_item_version_old, versionColor);
        views.setTextColor(R.id.widget_update_item_certificate, badgeTextColor);
        views.setTextColor(R.id.widget_update_item_beta, badgeTextColor);

        views.setTextViewText(R.id.widget_update_item_name, update.name);

        // Each label is compared with the other version, so the source name is appended only when
        // both versions are equal.
        String installedVersion = formatVersionLabel(update.newVersion, update.newVersionSource, update.oldVersion);
        String availableVersion = formatVersionLabel(update.oldVersion, update.oldVersionSource, update.newVersion);

        // The version block is hidden only when both labels are empty.
        boolean hasVersions = !TextUtils.isEmpty(installedVersion) || !TextUtils.isEmpty(availableVersion);
        views.setViewVisibility(R.id.widget_update_item_versions, hasVersions ? View.VISIBLE : View.GONE);
        if (hasVersions) {
            views.setTextViewText(R.id.widget_update_item_version_new, installedVersion);
            if (TextUtils.isEmpty(availableVersion)) {
                views.setViewVisibility(R.id.widget_update_item_version_old, View.GONE);
            } else {
                // htmlEncode escapes characters such as < and &, so the version shows literally
                // inside the strikethrough.
                views.setTextViewText(
                        R.id.widget_update_item_version_old,
                        Html.fromHtml("<s>" + TextUtils.htmlEncode(availableVersion) + "</s>")
                );
                views.setViewVisibility(R.id.widget_update_item_version_old, View.VISIBLE);
            }
        }

        boolean sha256Unupported = update.sha256Error;
        boolean betaVersion = update.beta;
        // The badge container is shown if either badge is shown; each badge also has its own
        // visibility.
        boolean hasBadges = sha256Unupported || betaVersion;
        views.setViewVisibility(R.id.widget_update_item_badges, hasBadges ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.widget_update_item_certificate, sha256Unupported ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.widget_update_item_beta, betaVersion ? View.VISIBLE : View.GONE);
        if (sha256Unupported) {
            views.setTextViewText(R.id.widget_update_item_certificate, localContext.getString(R.string.sha256_error));
        }
        if (betaVersion) {
            views.setTextViewText(R.id.widget_update_item_beta, localContext.getString(R.string.beta_error));
        }

        Context iconContext = localContext;
        if (position >= 0) {
            // Only the first items up to the configured limit get an icon
            String iconLimit = AppPreferences.getInstance(iconContext.getApplicationContext()).preferences.getString("widget_icon_limit", "20");
            // The setting "all" means no limit; a number is clamped at 0; unparsable text keeps
            // 20. For example, "5" gives icons to positions 0 to 4, and "-3" gives no icons.
            int maxIcons;
            if ("all".equals(iconLimit)) {
                maxIcons = Integer.MAX_VALUE;
            } else {
                maxIcons = 20;
                try {
                    maxIcons = Math.max(0, Integer.parseInt(iconLimit));
                } catch (NumberFormatException e) {
                }
            }
            if (position < maxIcons) {
                Context fileContext = localContext;
                Bitmap bitmap = null;
                File iconFile = ApkIconLoader.getIconFile(fileContext, update.iconUrl);
                // A null or missing file skips decoding and falls through to the default drawable.
                if (iconFile != null && iconFile.isFile()) {
                    // Target size is 32 dp in pixels; for example, density 2.0 gives 64.
                    int iconSize = Math.round(fileContext.getResources().getDisplayMetrics().density * 32.0F);
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    // This first decode only fills in the width and height and allocates no
                    // pixels.
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(iconFile.getAbsolutePath(), bounds);
                    if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                        int sampleSize;
                        // The sample size doubles until the longer side divided by it is at most
                        // twice the target. For example, 512 px with a 64 px target: 512 and 256
                        // exceed 128, 128 does not, so the sample size is 4.
                        for (sampleSize = 1; Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > iconSize * 2; sampleSize *= 2) {
                        }
                        decodeOptions.inSampleSize = sampleSize;
                        Bitmap decoded = BitmapFactory.decodeFile(iconFile.getAbsolutePath(), decodeOptions);
                        if (decoded != null) {
                            int maxSide = Math.max(decoded.getWidth(), decoded.getHeight());
                            // Bitmaps already within the target are kept as they are; larger ones
                            // are scaled so the longer side equals the target, and each side is at
                            // least 1 px.
                            if (maxSide <= iconSize) {
                                bitmap = decoded;
                            } else {
                                float scale = (float) iconSize / maxSide;
                                bitmap = Bitmap.createScaledBitmap(decoded,
                                        Math.max(1, Math.round(decoded.getWidth() * scale)),
                                        Math.max(1, Math.round(decoded.getHeight() * scale)), true);
                                // Once the scaled copy exists, the larger decoded bitmap is
                                // released.
                                decoded.recycle();
                            }
                        }
                    }
                    // Drop cached files that cannot be decoded
                    if (bitmap == null) {
                        iconFile.delete();
                    }
                }
                if (bitmap != null) {
                    views.setImageViewBitmap(R.id.widget_update_item_icon, bitmap);
                } else {
                    // Any row within the limit that has no usable icon shows the launcher drawable
                    // instead.
                    views.setImageViewResource(R.id.widget_update_item_icon, R.drawable.ic_launcher_playstore);
                }
            } else {
                // Rows past the icon limit hide the icon view entirely.
                views.setViewVisibility(R.id.widget_update_item_icon, View.GONE);
            }
        } else {
            views.setViewVisibility(R.id.widget_update_item_icon, View.GONE);
        }

        Intent fillInIntent = new Intent();
        // The fill-in intent is merged with the list's click template, so a click carries this
        // row's update URL.
        fillInIntent.putExtra("ru.jalvatra.tapk.extra.UPDATE_URL", update.updateUrl);
        views.setOnClickFillInIntent(R.id.widget_update_item, fillInIntent);
        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        AvailableUpdate update = items.get(position);
        // The ID comes from the name and URL, so an item keeps its ID across refreshes as long as
        // both stay the same, which is what hasStableIds promises.
        return (update.name + update.updateUrl).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Returns an empty string for an empty version. It adds the source in parentheses only when
     * the version equals the other one and a source is given; for example, "1.2" against "1.2"
     * with source "S" gives "1.2 (S)", while "1.2" against "1.3" gives "1.2".
     */
    public static String formatVersionLabel(String version, String sourceName, String otherVersion) {
        if (TextUtils.isEmpty(version)) {
            return "";
        }
        if (version.equals(otherVersion) && !TextUtils.isEmpty(sourceName)) {
            return version + " (" + sourceName + ")";
        }
        return version;
    }
}
