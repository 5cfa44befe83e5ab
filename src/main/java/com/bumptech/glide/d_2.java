package com.bumptech.glide;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.RemoteViews;

import app.jalnorix.AppPreferences;
import ru.jalvatra.tapk.R;
import widget.UpdateItem;

/**
 * The app's merged helper class: the theme of the home-screen widget.
 */
public abstract class d_2 {
    /** The stored values of widget_theme, in the order of R.array.widget_theme_list. */
    private static final String[] WIDGET_THEMES = {"app", "auto", "day", "night", "seasonal", "dynamic"};

    /**
     * Index of the widget_theme setting; the default and unknown values give 0 ("app").
     */
    public static int A(Context context) {
        String theme = AppPreferences.getInstance(context).preferences.getString("widget_theme", "app");
        for (int i = 0; i < WIDGET_THEMES.length; i++) {
            if (WIDGET_THEMES[i].equals(theme)) return i;
        }
        return 0;
    }

    /**
     * Whether the widget theme of that index is dark: "app" follows the app's theme, "day" and
     * "night" are fixed, the others follow the system.
     */
    public static boolean D(Context context, int themeIndex) {
        switch (themeIndex) {
            case 0:
                return e_2.A(context);
            case 2:
                return false;
            case 3:
                return true;
            default:
                return (context.getApplicationContext().getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        }
    }

    /**
     * Row theme of the widget list for the theme of that index.
     */
    public static UpdateItem x(Context context, int themeIndex) {
        if (D(context, themeIndex)) {
            return new UpdateItem(0, R.drawable.widget_item_background_dark, R.drawable.widget_badge_background,
                    R.color.widget_text_dark, R.color.widget_version_dark, R.color.widget_badge_text);
        }
        return new UpdateItem(0, R.drawable.widget_item_background_light, R.drawable.widget_badge_background,
                R.color.widget_text_light, R.color.widget_version_light, R.color.widget_badge_text);
    }

    /**
     * Paints the widget's root in the background colour of the widget theme.
     */
    public static void a(Context context, RemoteViews views) {
        int color = e_2.p(context, D(context, A(context)) ? R.color.widget_background_dark : R.color.widget_background_light);
        views.setInt(R.id.widget_updates_root, "setBackgroundColor", color);
    }
}
