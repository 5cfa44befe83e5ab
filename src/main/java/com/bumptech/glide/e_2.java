package com.bumptech.glide;

import android.content.Context;
import android.content.res.Configuration;

import androidx.core.content.ContextCompat;

/**
 * The app's merged helper class of static theme helpers.
 */
public abstract class e_2 {

    /**
     * True when the context's configuration is in night mode, so the dark variants are used.
     */
    public static boolean A(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The colour of a colour resource in the context's theme.
     */
    public static int p(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
