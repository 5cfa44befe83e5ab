/*
 * Shows a preference row that carries a progress widget layout, but hides that widget on every
 * bind.
 */
package ru.jalvatra.tapk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;

import androidx.preference.PreferenceViewHolder;

import ru.jalvatra.tapk.R;

public final class ProgressPreference extends Preference {
    public ProgressPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_widget_progress);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View progress = holder.findViewById(R.id.preference_progress);
        // GONE rather than INVISIBLE, so the hidden widget takes no room in the row; a layout
        // without the view is skipped.
        if (progress != null) progress.setVisibility(View.GONE);
    }
}
