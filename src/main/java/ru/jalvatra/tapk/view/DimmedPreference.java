/*
 * A plain preference row drawn at 45% opacity while disabled and at full opacity otherwise, set
 * each time the row is bound.
 */
package ru.jalvatra.tapk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import androidx.preference.PreferenceViewHolder;

public class DimmedPreference extends Preference {
    public DimmedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DimmedPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Set on every bind because a bound view can later show a row with a different enabled
        // state.
        holder.itemView.setAlpha(isEnabled() ? 1f : 0.45f);
    }
}
