package app.ui.dialogs;

import ru.jalvatra.tapk.ui.dialogs.DialogPreferenceCurrent;

/**
 * Hands the row picked in a DialogPreferenceCurrent's bottom sheet to the preference's listener.
 * The kind tells the sheets apart: 0 a list from resources, 1 the installer list rebuilt while it
 * shows, 2 a list of explicit entries; each passes the row on the same way.
 */
public final class DialogListener implements SelectionCallback {
    public final DialogPreferenceCurrent preference;
    public final int kind;

    public DialogListener(DialogPreferenceCurrent preference, int kind) {
        this.preference = preference;
        this.kind = kind;
    }

    @Override
    public void onSelected(int position) {
        PreferenceCallback listener = preference.listener;
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }
}
