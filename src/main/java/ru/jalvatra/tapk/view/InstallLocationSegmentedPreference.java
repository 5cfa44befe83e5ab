/*
 * A non-selectable preference row offering three install-location options, where selected holds
 * the active one. Each bind styles the auto, internal and external views for values 0, 1 and 2,
 * and gives each an InstallOptionClickListener carrying its value. Callers change selected and
 * call notifyChanged to redraw.
 */
package ru.jalvatra.tapk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;

import app.jalnorix.AndroidUtils;

import installer.InstallOptionClickListener;

import app.settings.PreferenceActionHandler;

import androidx.preference.PreferenceViewHolder;

import ru.jalvatra.tapk.R;

public class InstallLocationSegmentedPreference extends Preference {
    /**
     * Compared with 0, 1 and 2; any other value draws every option as unselected. Starts at 0.
     */
    public int selected;
    public PreferenceActionHandler selectionListener;

    public InstallLocationSegmentedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InstallLocationSegmentedPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init();
    }

    public InstallLocationSegmentedPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setLayoutResource(R.layout.preference_install_location_segmented);
        setSelectable(false);
    }

    public final void bindOption(TextView option, int value) {
        if (option == null) return;

        boolean selectedOption = selected == value;
        option.setAlpha(selectedOption ? 1f : 0.42f);

        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(Math.round(8 * getContext().getResources().getDisplayMetrics().density));

        int accent = AndroidUtils.resolveColor(getContext(), R.attr.colorAccent);
        // The selected fill is the accent colour with its own alpha scaled to 12%, so an opaque
        // accent gives alpha 31; unselected options stay transparent.
        bg.setColor(selectedOption
            ? Color.argb(Math.round(Color.alpha(accent) * 0.12f), Color.red(accent), Color.green(accent), Color.blue(accent))
            : Color.TRANSPARENT);
        int strokeWidth = Math.round(1 * getContext().getResources().getDisplayMetrics().density);
        int strokeColor = accent;
        // Unselected outlines use the secondary text colour at 30% of its alpha; for example, 255
        // becomes 77.
        if (!selectedOption) {
            int secondary = AndroidUtils.resolveColor(getContext(), android.R.attr.textColorSecondary);
            strokeColor = Color.argb(Math.round(Color.alpha(secondary) * 0.3f),
                Color.red(secondary), Color.green(secondary), Color.blue(secondary));
        }
        bg.setStroke(strokeWidth, strokeColor);

        option.setBackground(bg);
        option.setTextColor(selectedOption
            ? AndroidUtils.resolveColor(getContext(), R.attr.colorAccent)
            : AndroidUtils.resolveColor(getContext(), android.R.attr.textColorSecondary));
        // A new listener is made on every bind with the option's value.
        option.setOnClickListener(new InstallOptionClickListener(value, 1, this));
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

        bindOption((TextView) holder.findViewById(R.id.install_location_auto), 0);
        bindOption((TextView) holder.findViewById(R.id.install_location_internal), 1);
        bindOption((TextView) holder.findViewById(R.id.install_location_external), 2);
    }
}
