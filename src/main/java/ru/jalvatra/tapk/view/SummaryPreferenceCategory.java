/*
 * Draws a preference category header with its own layout resource, which each constructor sets
 * after calling super. Each bind then sets the title's text size and colours the summary with the
 * theme's secondary text colour.
 */
package ru.jalvatra.tapk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;

import app.jalnorix.AndroidUtils;

import androidx.preference.PreferenceViewHolder;

import ru.jalvatra.tapk.R;

public class SummaryPreferenceCategory extends PreferenceCategory {
    public SummaryPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_settings_category);
    }

    public SummaryPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        setLayoutResource(R.layout.preference_settings_category);
    }

    public SummaryPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.preference_settings_category);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        TextView title = (TextView) holder.findViewById(android.R.id.title);
        // Set in sp, so the 15-unit size follows the user's font scale; a layout without a title
        // view is left as is.
        if (title != null) title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        if (summary != null) {
            // The colour is resolved from the context's theme on each bind, so the summary follows
            // the current theme.
            summary.setTextColor(AndroidUtils.resolveColor(getContext(), android.R.attr.textColorSecondary));
        }
    }
}
