/*
 * Drives a home-screen widget that lists available app updates. Every render goes through
 * updateAllWidgets, which loads the cached check result and fills each widget through
 * renderWidget. It also binds the list to AvailableUpdatesWidgetService and prefetches icons for
 * the first entries. onReceive triggers renders for its render action, configuration changes and
 * the refresh button. A refresh first shows a status line, then runs a ForwardRunnable on the
 * shared single-thread executor with a goAsync result. Buttons open MainActivity tabs through
 * PendingIntents whose request codes come from the widget id, and list items go through
 * UpdateLinkProxyActivity.
 */
package ru.jalvatra.tapk.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import app.listeners.UiUpdateRunnable;

import app.update.UpdateCheckResult;
import app.update.AvailableUpdate;
import app.update.UpdateChecker;

import app.jalnorix.AppPreferences;
import app.jalnorix.AndroidUtils;

import backup.ForwardRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import widget.ApkIconLoader;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.MainActivity;

public class AvailableUpdatesWidgetProvider extends AppWidgetProvider {

    /**
     * Both actions come back to this provider as explicit broadcasts; ACTION_REFRESH is the one
     * bound to the refresh button.
     */
    private static final String ACTION_REFRESH =
            "ru.jalvatra.tapk.action.REFRESH_AVAILABLE_UPDATES_WIDGET";
    private static final String ACTION_RENDER =
            "ru.jalvatra.tapk.action.RENDER_AVAILABLE_UPDATES_WIDGET";

    /**
     * One thread shared by all instances, so submitted refresh tasks run one at a time in
     * submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ignores appWidgetIds and redraws every widget of this provider, with no status line.
        updateAllWidgets(context.getApplicationContext(), 0);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A render request or a configuration change redraws all widgets without a status line.
        // This path passes on the given context, not the application context.
        if (ACTION_RENDER.equals(action) || Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
            updateAllWidgets(context, 0);
            return;
        }
        if (ACTION_REFRESH.equals(action)) {
            Context app = context.getApplicationContext();
            AppPreferences prefs = AppPreferences.getInstance(app);
            // With showing updates turned off, the widgets only show the disabled status and no
            // check is started.
            if (!prefs.isShowUpdates()) {
                updateAllWidgets(app, R.string.widget_updates_disabled);
                return;
            }
            updateAllWidgets(app, R.string.widget_updates_checking);
            // goAsync is called before onReceive returns. The PendingResult goes to the task so
            // the broadcast can stay open while the task runs on the executor thread.
            BroadcastReceiver.PendingResult pendingResult = goAsync();
            executor.execute(new ForwardRunnable(this, app, pendingResult));
            return;
        }
        // Other actions, including the standard widget broadcasts, go to AppWidgetProvider, which
        // dispatches them to onUpdate and the other callbacks.
        super.onReceive(context, intent);
    }

    public static void setVisibilityAndClick(
            RemoteViews views, int viewId, boolean visible, PendingIntent pendingIntent) {
        views.setViewVisibility(viewId, visible ? View.VISIBLE : View.GONE);
        if (visible) views.setOnClickPendingIntent(viewId, pendingIntent);
    }

    public static void renderWidget(
            Context context,
            RemoteViews views,
            UpdateCheckResult result,
            int statusRes,
            int widgetId) {
        views.setTextViewText(
                R.id.widget_updates_header_text,
                context.getString(R.string.widget_updates_header));
        views.setTextViewText(R.id.widget_updates_open, context.getString(R.string.widget_updates_open));

        // There are three states. With no cached result, the no-data text is shown. With an empty
        // list, hasUpdates picks widget_updates_empty when true or the all-updated text when
        // false. Otherwise the count and the list are shown, e.g. "3" for three entries.
        if (result == null) {
            views.setTextViewText(
                    R.id.widget_updates_empty,
                    context.getString(R.string.widget_updates_no_data));
            views.setViewVisibility(R.id.widget_updates_count, View.GONE);
            views.setViewVisibility(R.id.widget_updates_empty, View.VISIBLE);
            views.setViewVisibility(R.id.widget_updates_list, View.GONE);
        } else {
            java.util.ArrayList<AvailableUpdate> updates = result.updates;
            if (updates.isEmpty()) {
                int emptyRes = result.hasUpdates
                        ? R.string.widget_updates_empty
                        : R.string.updater_all_updated;
                views.setTextViewText(R.id.widget_updates_empty, context.getString(emptyRes));
                views.setViewVisibility(R.id.widget_updates_count, View.GONE);
                views.setViewVisibility(R.id.widget_updates_empty, View.VISIBLE);
                views.setViewVisibility(R.id.widget_updates_list, View.GONE);
            } else {
                views.setTextViewText(R.id.widget_updates_count, String.valueOf(updates.size()));
                views.setViewVisibility(R.id.widget_updates_count, View.VISIBLE);
                views.setViewVisibility(R.id.widget_updates_empty, View.GONE);
                views.setViewVisibility(R.id.widget_updates_list, View.VISIBLE);
            }
        }

        // A statusRes of 0 means no status line; any other value is a string resource shown as the
        // status.
        if (statusRes == 0) {
            views.setViewVisibility(R.id.widget_updates_status, View.GONE);
        } else {
            views.setTextViewText(R.id.widget_updates_status, context.getString(statusRes));
            views.setViewVisibility(R.id.widget_updates_status, View.VISIBLE);
        }

        // An updatedAt of 0 or less hides the time. Otherwise only the time, with no date, is
        // shown in the device's time format.
        if (result != null && result.updatedAt > 0) {
            java.text.DateFormat timeFormat =
                    android.text.format.DateFormat.getTimeFormat(context);
            views.setTextViewText(
                    R.id.widget_updates_last_updated,
                    timeFormat.format(new Date(result.updatedAt)));
            views.setViewVisibility(R.id.widget_updates_last_updated, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.widget_updates_last_updated, View.GONE);
        }

        // Offset 0 is shared by the open button and the title; the optional buttons use offsets 1
        // to 3.
        PendingIntent openUpdates = createOpenTabIntent(context, widgetId, "update", 0);
        views.setOnClickPendingIntent(R.id.widget_updates_open, openUpdates);
        views.setOnClickPendingIntent(R.id.widget_updates_title, openUpdates);

        // FLAG_IMMUTABLE exists from API 23 (M) on, so older versions get no extra flag.
        int immutableFlag =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? PendingIntent.FLAG_IMMUTABLE
                        : 0;
        Intent refreshIntent = new Intent(context, AvailableUpdatesWidgetProvider.class);
        refreshIntent.setAction(ACTION_REFRESH);
        // Using the widget id as request code gives each widget its own refresh PendingIntent. The
        // intent carries no widget id, though, and a refresh redraws all widgets.
        PendingIntent refreshPending = PendingIntent.getBroadcast(
                context,
                widgetId,
                refreshIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag);
        views.setOnClickPendingIntent(R.id.widget_updates_refresh, refreshPending);

        AppPreferences prefs = AppPreferences.getInstance(context);
        // Each optional shortcut is shown, with its tab intent, only when its switch is on; each
        // switch is off by default.
        setVisibilityAndClick(
                views,
                R.id.widget_updates_open_installer,
                prefs.preferences.getBoolean("widget_show_installer", false),
                createOpenTabIntent(context, widgetId, "installer", 1));
        SharedPreferences pref = prefs.preferences;
        setVisibilityAndClick(
                views,
                R.id.widget_updates_open_export,
                pref.getBoolean("widget_show_export", false),
                createOpenTabIntent(context, widgetId, "backup", 2));
        setVisibilityAndClick(
                views,
                R.id.widget_updates_open_settings,
                pref.getBoolean("widget_show_settings", false),
                createOpenTabIntent(context, widgetId, "settings", 3));
    }

    public static PendingIntent createOpenTabIntent(
            Context context, int widgetId, String tab, int requestOffset) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("ru.jalvatra.tapk.extra.OPEN_TAB", tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int immutableFlag =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? PendingIntent.FLAG_IMMUTABLE
                        : 0;
        // PendingIntent matching ignores extras, so the request code widgetId*10 + offset keeps a
        // widget's four tab intents apart. With a shared code, FLAG_UPDATE_CURRENT would overwrite
        // the tab extra. Widget 7 gets codes 70 to 73.
        return PendingIntent.getActivity(
                context,
                widgetId * 10 + requestOffset,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag);
    }

    public static void requestWidgetUpdate(Context context) {
        new AvailableUpdatesWidgetProvider();
        // Redraws all widgets with no status line, through the application context.
        updateAllWidgets(context.getApplicationContext(), 0);
    }
    
    public static void updateAllWidgets(Context context, int statusRes) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName widget = new ComponentName(context, AvailableUpdatesWidgetProvider.class);
        int[] widgetIds = manager.getAppWidgetIds(widget);
        // With no placed widgets, nothing is rendered and no icons are prefetched.
        if (widgetIds.length == 0) {
            return;
        }
        // Loaded once and used for every widget in this pass; it may be null.
        UpdateCheckResult result = UpdateChecker.loadCached(context);
        for (int widgetId : widgetIds) {
            Context themedContext = AndroidUtils.localized(context);
            // The theme choice picks between the dark and light layout, and renderWidget fills
            // both.
            boolean dark = com.bumptech.glide.d_2.isWidgetThemeDark(
                    themedContext, com.bumptech.glide.d_2.getWidgetThemeIndex(themedContext));
            int layoutRes = dark
                    ? R.layout.widget_available_updates
                    : R.layout.widget_available_updates_light;

            // First update: the rendered views without the list adapter.
            RemoteViews legacy = new RemoteViews(themedContext.getPackageName(), layoutRes);
            com.bumptech.glide.d_2.paintWidgetBackground(themedContext, legacy);
            renderWidget(themedContext, legacy, result, statusRes, widgetId);
            manager.updateAppWidget(widgetId, legacy);

            // Second update: a fresh RemoteViews with the same content, plus the list adapter and
            // the item click template.
            RemoteViews updatedViews = new RemoteViews(themedContext.getPackageName(), layoutRes);
            com.bumptech.glide.d_2.paintWidgetBackground(themedContext, updatedViews);
            renderWidget(themedContext, updatedViews, result, statusRes, widgetId);
            Intent serviceIntent = new Intent(themedContext, AvailableUpdatesWidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Intent.filterEquals ignores extras. Putting the intent's own URI in its data makes
            // each widget's adapter intent distinct, so the system does not treat them as one.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            updatedViews.setRemoteAdapter(widgetId, R.id.widget_updates_list, serviceIntent);
            // From API 31 (S) on, the template must be explicitly mutable so each list item's
            // fill-in intent can add its extras. Earlier versions lack FLAG_MUTABLE.
            int cardFlags =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE)
                            : PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent cardIntent = PendingIntent.getActivity(
                    themedContext,
                    widgetId,
                    new Intent(themedContext, UpdateLinkProxyActivity.class),
                    cardFlags);
            updatedViews.setPendingIntentTemplate(R.id.widget_updates_list, cardIntent);
            manager.updateAppWidget(widgetId, updatedViews);
            // Makes the list reload its data after the new adapter is set.
            manager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_updates_list);
            // A follow-up task runs on the main thread 500 ms later, with this widget id and the
            // manager.
            new Handler(Looper.getMainLooper())
                    .postDelayed(
                            new UiUpdateRunnable(widgetId, 4, manager),
                            500L);
        }
        if (result != null) {
            // Prefetch missing icons for the first entries, bounded by the icon limit setting.
            ArrayList<AvailableUpdate> updates = result.updates;
            Context applicationContext = context.getApplicationContext();
            String limitValue = AppPreferences.getInstance(applicationContext).preferences
                    .getString("widget_icon_limit", "20");
            int limit;
            // In the icon limit setting, "all" removes the cap, and a number is used with
            // negatives raised to 0. Unparsable text keeps 20. For example, "5" prefetches at most
            // 5 icons and "-3" prefetches none.
            if ("all".equals(limitValue)) {
                limit = Integer.MAX_VALUE;
            } else {
                limit = 20;
                try {
                    limit = Math.max(0, Integer.parseInt(limitValue));
                } catch (NumberFormatException e) {
                    // keep the default limit
                }
            }
            if (limit != 0) {
                // With 12 updates and a limit of 20, all 12 entries are checked.
                int count = Math.min(updates.size(), limit);
                for (int i = 0; i < count; i++) {
                    String iconUrl = updates.get(i).iconUrl;
                    File iconFile = ApkIconLoader.getIconFile(applicationContext, iconUrl);
                    // Only entries with a known icon file that does not exist yet are fetched.
                    if (iconFile != null && !iconFile.isFile()) {
                        HashSet pending = ApkIconLoader.pendingUrls;
                        boolean added;
                        // The set is locked for the add. add returns false if the icon is
                        // already pending, so each icon is queued at most once while pending.
                        synchronized (pending) {
                            added = pending.add(iconUrl);
                        }
                        if (added) {
                            // The task gets the application context, the icon URL and the target
                            // file.
                            ApkIconLoader.executor.execute(
                                    new androidx.emoji2.text.n_2(applicationContext, iconUrl, iconFile, 15));
                        }
                    }
                }
            }
        }
    }
}
