package ru.jalvatra.tapk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;

import k1.z_2;

import ru.jalvatra.tapk.R;

/**
 * Preference whose progress widget is always hidden when bound.
 */
public final class ProgressPreference extends Preference {
    public ProgressPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        F = R.layout.preference_widget_progress;
    }

    @Override
    public final void l(z_2 holder) {
        super.l(holder);
        View progress = holder.a(R.id.preference_progress);
        // GONE rather than INVISIBLE, so the hidden indicator takes no space in the row.
        if (progress != null) progress.setVisibility(View.GONE);
    }
}
