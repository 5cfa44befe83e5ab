package app.ui.dialogs;

/**
 * Told which row of a settings picker (DialogPreferenceCurrent) was picked.
 */
public interface PreferenceCallback {
    void onItemSelected(int which);
}
