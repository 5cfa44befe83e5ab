package preferences;

import android.content.Context;

/**
 * Name of the default preferences file, the one PreferenceManager uses.
 */
public final class SharedPrefs {
    private SharedPrefs() {
    }

    public static String getPrefsName(Context context) {
        return context.getPackageName() + "_preferences";
    }
}
