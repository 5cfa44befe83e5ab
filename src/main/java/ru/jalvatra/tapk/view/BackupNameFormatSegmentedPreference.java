/*
 * A non-selectable preference row showing a summary and four segments, one for each value in
 * SEGMENTS. A segment is drawn as selected when selectedFormat contains its value, so several can
 * be selected at once. Each segment gets a SwitchClickListener carrying its value; callers update
 * selectedFormat and summary, then call notifyChanged to redraw.
 */
package ru.jalvatra.tapk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;

import app.jalnorix.AndroidUtils;

import app.listeners.SwitchClickListener;

import app.settings.PreferenceActions;

import androidx.preference.PreferenceViewHolder;

import ru.jalvatra.tapk.R;

public class BackupNameFormatSegmentedPreference extends Preference {
    /**
     * Checked with contains, not equality; for example, "NAME_VERSION" selects the NAME and
     * VERSION segments. An empty string selects none.
     */
    public String selectedFormat = "";
    public String summary = "";
    public PreferenceActions segmentListener;
    /**
     * The order matches the package, name, version and code views bound in onBindViewHolder.
     */
    public static final String[] SEGMENTS = {"PACKAGE", "NAME", "VERSION", "CODE"};

    public BackupNameFormatSegmentedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackupNameFormatSegmentedPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init();
    }

    public BackupNameFormatSegmentedPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setLayoutResource(R.layout.preference_backup_name_format_segmented);
        setSelectable(false);
    }

    public final void bindSegment(TextView segment, String value) {
        if (segment == null) return;
        // Selected segments get full opacity, the accent text colour and an accent fill at alpha
        // 38 of 255 (0.15 times 255, truncated). Others get 42% opacity, the secondary text colour
        // and no background.
        boolean selected = selectedFormat.contains(value);
        segment.setAlpha(selected ? 1f : 0.42f);

        if (selected) {
            int accent = AndroidUtils.resolveColor(getContext(), R.attr.colorAccent);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.RECTANGLE);
            bg.setColor(Color.argb((int) (0.15f * 255), Color.red(accent), Color.green(accent), Color.blue(accent)));
            segment.setBackground(bg);
        } else {
            segment.setBackground(null);
        }

        segment.setTextColor(selected
            ? AndroidUtils.resolveColor(getContext(), R.attr.colorAccent)
            : AndroidUtils.resolveColor(getContext(), android.R.attr.textColorSecondary));

        // A new listener is set on every bind, carrying this preference and the segment's value.
        segment.setOnClickListener(new SwitchClickListener(this, 13, value));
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

        TextView summaryView = (TextView) holder.findViewById(R.id.backup_name_format_summary);
        if (summaryView != null) summaryView.setText(summary);

        // The segments container gets an outline with an 8 dp radius and a 1 dp grey stroke, like
        // the appearance row buttons.
        View container = holder.findViewById(R.id.backup_name_format_segments);
        if (container != null) {
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.RECTANGLE);
            bg.setCornerRadius(Math.round(8 * getContext().getResources().getDisplayMetrics().density));
            bg.setColor(Color.TRANSPARENT);
            bg.setStroke(Math.round(1 * getContext().getResources().getDisplayMetrics().density), Color.argb(78, 158, 158, 158));
            container.setBackground(bg);
        }

        bindSegment((TextView) holder.findViewById(R.id.backup_name_format_package), SEGMENTS[0]);
        bindSegment((TextView) holder.findViewById(R.id.backup_name_format_name), SEGMENTS[1]);
        bindSegment((TextView) holder.findViewById(R.id.backup_name_format_version), SEGMENTS[2]);
        bindSegment((TextView) holder.findViewById(R.id.backup_name_format_code), SEGMENTS[3]);
    }
}
