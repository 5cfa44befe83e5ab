/*
 * Robolectric test of the available-updates widget: it starts a local update server with a
 * catalogue, registers a shadow widget for the provider, and broadcasts the refresh action. It
 * then drains the main looper and the provider's executor before checking the count and status
 * views, and the rows built by the list factory.
 */
package ru.jalvatra.tapk.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.update.UpdatesRig;
import ru.jalvatra.tapk.R;
import updateserver.UpdateServer;
import widget.UpdatesRemoteViewsFactory;

@RunWith(RobolectricTestRunner.class)
public class UpdatesWidgetTest {

    /** The refresh button fetches the updates; the widget then counts them and lists their rows. */
    @Test
    public void refreshButtonShowsUpdates() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (UpdateServer server = UpdatesRig.start(context, UpdatesRig.CATALOGUE)) {
            int widgetId = shadowOf(AppWidgetManager.getInstance(context))
                    .createWidget(AvailableUpdatesWidgetProvider.class, R.layout.widget_available_updates_light);

            context.sendBroadcast(new Intent(context, AvailableUpdatesWidgetProvider.class)
                    .setAction("ru.jalvatra.tapk.action.REFRESH_AVAILABLE_UPDATES_WIDGET"));
            // The first idle delivers the refresh broadcast to the provider on the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            // Waiting on an empty task gives the work the broadcast handed to the executor a
            // chance to finish first.
            AvailableUpdatesWidgetProvider.executor.submit(() -> { }).get();
            // The second idle runs whatever that background work posted back to the main thread,
            // such as the widget update.
            shadowOf(Looper.getMainLooper()).idle();

            View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
            assertEquals("1", ((TextView) widget.findViewById(R.id.widget_updates_count)).getText().toString());
            assertEquals(View.GONE, widget.findViewById(R.id.widget_updates_status).getVisibility());

            UpdatesRemoteViewsFactory rows = new UpdatesRemoteViewsFactory(context);
            // onDataSetChanged loads the rows, so it must run before getCount and getViewAt.
            rows.onDataSetChanged();
            assertEquals(1, rows.getCount());
            RemoteViews row = rows.getViewAt(0);
            // apply inflates the row's RemoteViews into a real view, so its text can be read.
            View rowView = row.apply(context, new FrameLayout(context));
            assertEquals("One", ((TextView) rowView.findViewById(R.id.widget_update_item_name)).getText().toString());
        }
    }
}
