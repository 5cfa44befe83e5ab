/*
 * Supplies the widget list's item views: each request gets a new UpdatesRemoteViewsFactory on the
 * application context, whatever the intent holds.
 */
package ru.jalvatra.tapk.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

import widget.UpdatesRemoteViewsFactory;

public class AvailableUpdatesWidgetService extends RemoteViewsService {
    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new UpdatesRemoteViewsFactory(getApplicationContext());
    }
}
