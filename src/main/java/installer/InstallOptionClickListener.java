package installer;

import android.view.View;

import app.settings.PreferenceActionHandler;

import ru.jalvatra.tapk.view.InstallLocationSegmentedPreference;

/**
 * Click on one option of a segmented control. Kind 1 is the install location: the option's value
 * becomes the selection and goes to the preference's listener.
 */
public final class InstallOptionClickListener implements View.OnClickListener {
    public final int value;
    public final int kind;
    public final Object target;

    public InstallOptionClickListener(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        InstallLocationSegmentedPreference preference = (InstallLocationSegmentedPreference) target;
        // Tapping the option that is already selected changes nothing.
        if (preference.selected == value) return;
        preference.selected = value;
        preference.notifyChanged();
        PreferenceActionHandler listener = preference.selectionListener;
        if (listener != null) {
            listener.onItemSelected(value);
        }
    }
}
