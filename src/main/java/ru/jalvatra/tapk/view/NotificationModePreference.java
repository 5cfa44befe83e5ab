/*
 * Draws a notification-mode row with two option cards, "quiet" and "loud", plus a sound entry.
 * Callers set selectedMode, summaryText and soundEnabled and then call notifyChanged. Each bind
 * reads those fields and styles both cards through bindOption, so the card whose mode equals
 * selectedMode gets the accent colour. It then dims or enables the sound entry. Clicks go to
 * listener objects built with this preference and an int argument, and the row itself is not
 * selectable.
 */
package ru.jalvatra.tapk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.listeners.ActionClickListener;
import app.listeners.SwitchClickListener;

import app.settings.NotificationsPreferenceListener;

import app.jalnorix.AndroidUtils;

import ru.jalvatra.tapk.R;

public class NotificationModePreference extends Preference {

    /**
     * Compared with the card names by equals, so only the exact strings "quiet" and "loud" mark a
     * card as checked; any other value leaves both cards unchecked.
     */
    public String selectedMode = "quiet";
    public String summaryText = "";
    public boolean soundEnabled;
    public NotificationsPreferenceListener listener;

    public NotificationModePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With the row not selectable, a tap on the row itself does nothing and only the inner
        // views with their own listeners respond.
        setLayoutResource(R.layout.preference_notification_mode);
        setSelectable(false);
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

        TextView summaryView = (TextView) holder.findViewById(R.id.notification_mode_summary);
        if (summaryView != null) {
            summaryView.setText(summaryText);
        }

        bindOption(
                holder.findViewById(R.id.notification_mode_quiet_container),
                (TextView) holder.findViewById(R.id.notification_mode_quiet_text),
                (ImageView) holder.findViewById(R.id.notification_mode_quiet_icon),
                "quiet");
        bindOption(
                holder.findViewById(R.id.notification_mode_loud_container),
                (TextView) holder.findViewById(R.id.notification_mode_loud_text),
                (ImageView) holder.findViewById(R.id.notification_mode_loud_icon),
                "loud");

        // Without the sound view the method stops here, after both option cards are already bound.
        TextView soundView = (TextView) holder.findViewById(R.id.notification_mode_sound_container);
        if (soundView == null) {
            return;
        }
        soundView.setEnabled(soundEnabled);
        // A disabled sound entry is dimmed twice: the view drops to 45% opacity, and its text
        // colour is secondary text at 55% of its alpha.
        soundView.setAlpha(soundEnabled ? 1.0f : 0.45f);
        int color = soundEnabled
                ? AndroidUtils.resolveColor(getContext(), R.attr.colorAccent)
                : withAlpha(AndroidUtils.resolveColor(getContext(), android.R.attr.textColorSecondary), 0.55f);
        soundView.setTextColor(color);
        // A new listener is set on every bind and replaces the one from an earlier bind of a
        // reused view; while setEnabled(false) is in effect, taps do not reach it.
        soundView.setOnClickListener(new ActionClickListener(17, this));
    }

    public final void bindOption(
            View container,
            TextView titleView,
            ImageView iconView,
            final String mode) {
        if (container == null || titleView == null || iconView == null) {
            return;
        }
        // Nothing is styled unless all three views exist; mode is the receiver of equals, so a
        // null selectedMode simply leaves this card unchecked.
        boolean checked = mode.equals(selectedMode);
        int accentColor = AndroidUtils.resolveColor(getContext(), R.attr.colorAccent);
        int inactiveColor = withAlpha(AndroidUtils.resolveColor(getContext(), android.R.attr.textColorSecondary), 0.55f);

        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        // Sizes are given in dp and converted to pixels: at density 2.0 the 8 dp radius is 16 px,
        // and at density 2.75 the 1 dp stroke rounds to 3 px.
        bg.setCornerRadius(Math.round(8 * getContext().getResources().getDisplayMetrics().density));
        int accent = AndroidUtils.resolveColor(getContext(), R.attr.colorAccent);
        // For an opaque accent, the checked fill gets alpha round(255*0.06)=15. An unchecked card
        // is transparent, with an outline of secondary text at alpha round(255*0.30)=77.
        bg.setColor(checked ? withAlpha(accent, 0.06f) : Color.TRANSPARENT);
        int strokeColor = checked
                ? accent
                : withAlpha(AndroidUtils.resolveColor(getContext(), android.R.attr.textColorSecondary), 0.30f);
        bg.setStroke(Math.round(1 * getContext().getResources().getDisplayMetrics().density), strokeColor);
        container.setBackground(bg);

        // Unchecked titles use the full secondary text colour, while unchecked icons get the 55%
        // version.
        titleView.setTextColor(checked ? accentColor
                : AndroidUtils.resolveColor(getContext(), android.R.attr.textColorSecondary));

        iconView.setColorFilter(checked ? accentColor : inactiveColor);
        // The listener receives this card's mode string.
        container.setOnClickListener(new SwitchClickListener(this, 14, mode));
    }

    /**
     * Scales the colour's own alpha rather than replacing it, and keeps its RGB. Opaque 255 times
     * 0.55 gives round(140.25)=140, while a colour already at alpha 128 gives round(70.4)=70.
     */
    public static int withAlpha(int color, float alpha) {
        int a = Math.round(Color.alpha(color) * alpha);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    public NotificationModePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // Does not chain to the two-argument constructor, so it repeats the layout and selectable
        // setup, with 0 as the style resource.
        super(context, attrs, defStyleAttr, 0);
        setLayoutResource(R.layout.preference_notification_mode);
        setSelectable(false);
    }
}
