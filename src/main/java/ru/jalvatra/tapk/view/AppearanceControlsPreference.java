/*
 * A non-selectable preference row with a theme button and a language button, filled from its
 * public fields each time the row is bound. Callers set themeValue, themeIcon, language,
 * languageValue and the two listeners, then call notifyChanged so that onBindViewHolder runs again
 * and copies them into the views. bindButton gives each button a rounded outline and its listener.
 * The language code chooses both the title string and the order of three flag texts.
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

import app.jalnorix.CircleIconDrawable;

import app.settings.PreferenceDialogClickListener;

import androidx.preference.PreferenceViewHolder;

import ru.jalvatra.tapk.R;

public class AppearanceControlsPreference extends Preference {
    /**
     * These defaults hold until callers set the fields. language is matched against "en" and
     * "zh-CN" when the row is bound, and any other value takes the default branch.
     */
    public String themeValue = "";
    public String language = "ru";
    public String languageValue = "";
    public CircleIconDrawable themeIcon;
    public PreferenceDialogClickListener themeListener;
    public PreferenceDialogClickListener languageListener;

    public AppearanceControlsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppearanceControlsPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init();
    }

    public AppearanceControlsPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Each constructor ends here, so every inflation path uses the same layout and keeps the row
     * itself from being selected.
     */
    private void init() {
        setLayoutResource(R.layout.preference_appearance_controls);
        setSelectable(false);
    }
    /**
     * Does nothing for a missing button. The outline uses an 8 dp radius and a 1 dp stroke, scaled
     * by display density; at density 2.75 they are 22 px and 3 px.
     */
    public final void bindButton(View button, View.OnClickListener listener) {
        if (button == null) return;

        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(Math.round(8 * getContext().getResources().getDisplayMetrics().density));
        bg.setColor(Color.TRANSPARENT);
        bg.setStroke(Math.round(1 * getContext().getResources().getDisplayMetrics().density), Color.argb(78, 158, 158, 158));

        button.setBackground(bg);
        button.setOnClickListener(listener);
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
        View themeButton = holder.findViewById(R.id.appearance_theme_button);
        View languageButton = holder.findViewById(R.id.appearance_language_button);
        ImageView themeIconView = (ImageView) holder.findViewById(R.id.appearance_theme_icon);
        TextView languageFlagTop = (TextView) holder.findViewById(R.id.appearance_language_flag_top);
        TextView languageFlagBottom = (TextView) holder.findViewById(R.id.appearance_language_flag_bottom);
        TextView languageFlagActive = (TextView) holder.findViewById(R.id.appearance_language_flag_active);
        TextView themeValueView = (TextView) holder.findViewById(R.id.appearance_theme_value);
        TextView languageTitle = (TextView) holder.findViewById(R.id.appearance_language_title);
        TextView languageValueView = (TextView) holder.findViewById(R.id.appearance_language_value);

        bindButton(themeButton, themeListener);
        bindButton(languageButton, languageListener);

        // Any of these views may be absent from the layout, so every write is guarded by a null
        // check.
        if (themeValueView != null) themeValueView.setText(themeValue);
        if (themeIconView != null) themeIconView.setImageDrawable(themeIcon);
        // When language is "en" the Russian-language string is shown; every other code shows the
        // English one.
        if (languageTitle != null) {
            languageTitle.setText(
                "en".equals(language)
                    ? R.string.settings_appearance_language_russian
                    : R.string.settings_appearance_language_english
            );
        }
        if (languageValueView != null) languageValueView.setText(languageValue);

        String[] flags;
        // Each branch gives the same three flag texts in a different order. The first two go to
        // the top and bottom views and the third to the active view.
        switch (language) {
            case "en":
                flags = new String[] {"\uD83C\uDDE8\uD83C\uDDF3", "\uD83C\uDDF7\uD83C\uDDFA", "\uD83C\uDDEC\uD83C\uDDE7"};
                break;
            case "zh-CN":
                flags = new String[] {"\uD83C\uDDF7\uD83C\uDDFA", "\uD83C\uDDEC\uD83C\uDDE7", "\uD83C\uDDE8\uD83C\uDDF3"};
                break;
            default:
                flags = new String[] {"\uD83C\uDDEC\uD83C\uDDE7", "\uD83C\uDDE8\uD83C\uDDF3", "\uD83C\uDDF7\uD83C\uDDFA"};
                break;
        }
        if (languageFlagTop != null) languageFlagTop.setText(flags[0]);
        if (languageFlagBottom != null) languageFlagBottom.setText(flags[1]);
        if (languageFlagActive != null) languageFlagActive.setText(flags[2]);
    }
}
