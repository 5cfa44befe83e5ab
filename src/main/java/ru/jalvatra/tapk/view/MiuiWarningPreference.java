/*
 * A preference row that uses the warning layout and wires its close view on each bind. The close
 * view gets an ActionClickListener for this preference and a TouchConsumer. Touches on the row
 * itself go to a TouchRelay that is given the close view.
 */
package ru.jalvatra.tapk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;

import app.listeners.ActionClickListener;

import app.listeners.SwitchClickListener;

import gestures.TouchRelay;

import touch.TouchConsumer;

import androidx.preference.PreferenceViewHolder;

import ru.jalvatra.tapk.R;

/**
 * Unlike the other preferences here, the row stays selectable: a tap on it opens the developer
 * options.
 */
public class MiuiWarningPreference extends Preference {
    public SwitchClickListener closeListener;

    public MiuiWarningPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_settings_miui_warning);
    }

    public MiuiWarningPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        setLayoutResource(R.layout.preference_settings_miui_warning);
    }

    public MiuiWarningPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.preference_settings_miui_warning);
    }

    /**
     * Public, so that the settings screens and their listeners redraw the row after setting its
     * fields.
     */
    @Override
    public final void notifyChanged() {
        super.notifyChanged();
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View close = holder.findViewById(R.id.miui_close);
        // A layout without the close view leaves the row with none of these listeners.
        if (close == null) return;

        // Made clickable and focusable here so the close view takes clicks and focus whatever the
        // layout sets.
        close.setClickable(true);
        close.setFocusable(true);
        close.setOnClickListener(new ActionClickListener(16, this));
        close.setOnTouchListener(new TouchConsumer(0));
        holder.itemView.setOnTouchListener(new TouchRelay(1, close));
    }
}
