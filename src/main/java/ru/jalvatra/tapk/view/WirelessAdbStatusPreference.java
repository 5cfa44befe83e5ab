/*
 * Draws a preference row with a refresh button and a progress indicator, both driven by
 * adbEnabled, busy and refreshListener. setState redraws the row only when a flag changes. Each
 * bind shows progress while busy and enables refresh only when it can act. The row itself is not
 * selectable.
 */
package ru.jalvatra.tapk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;

import app.listeners.ActionClickListener;

import androidx.preference.PreferenceViewHolder;

import ru.jalvatra.tapk.R;

public final class WirelessAdbStatusPreference extends Preference {
    public ActionClickListener refreshListener;
    public boolean adbEnabled;
    public boolean busy;

    public WirelessAdbStatusPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelectable(false);
        setWidgetLayoutResource(R.layout.preference_widget_wireless_adb_status);
    }

    /**
     * Returns early when both flags already match, so notifyChanged() runs only on an actual change.
     */
    public final void setState(boolean adbEnabled, boolean busy) {
        if (this.adbEnabled == adbEnabled && this.busy == busy) return;
        this.adbEnabled = adbEnabled;
        this.busy = busy;
        notifyChanged();
    }

    // The settings fragment redraws the row once it has set the refresh listener.
    @Override
    public final void notifyChanged() {
        super.notifyChanged();
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        View refresh = holder.findViewById(R.id.wireless_adb_status_refresh);
        View progress = holder.findViewById(R.id.wireless_adb_status_progress);

        if (refresh != null) {
            // Refresh is clickable only when adb is on, not busy and a listener is set. For
            // example, adbEnabled true, busy false and no listener leaves it visible but disabled
            // at 38% opacity.
            boolean enabled = adbEnabled && !busy && refreshListener != null;
            // While busy, refresh is INVISIBLE, which keeps its space, and the progress view is
            // shown. When not busy, progress is GONE.
            refresh.setVisibility(busy ? View.INVISIBLE : View.VISIBLE);
            refresh.setEnabled(enabled);
            refresh.setAlpha(enabled ? 1f : 0.38f);
            // Passing null clears a listener left from an earlier bind of a reused view.
            refresh.setOnClickListener(enabled ? refreshListener : null);
        }
        if (progress != null) {
            progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        }
    }

    public WirelessAdbStatusPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setSelectable(false);
        setWidgetLayoutResource(R.layout.preference_widget_wireless_adb_status);
    }

    public WirelessAdbStatusPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        setSelectable(false);
        setWidgetLayoutResource(R.layout.preference_widget_wireless_adb_status);
    }
}
