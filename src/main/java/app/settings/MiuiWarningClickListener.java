/*
 * Handles the confirming click on the MIUI warning dialog: it records in the default shared
 * preferences that the warning is hidden, then removes the warning preference from the settings
 * screen at once.
 */
package app.settings;

import android.content.DialogInterface;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

public final class MiuiWarningClickListener implements DialogInterface.OnClickListener {
  public final MainSettingsFragment fragment;
  public final Preference preference;

  public MiuiWarningClickListener(MainSettingsFragment fragment, Preference preference) {
    this.fragment = fragment;
    this.preference = preference;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    MainSettingsFragment fragment = this.fragment;
    // The flag is written with apply(), so the write happens in the background and the click is
    // not blocked.
    PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit()
        .putBoolean("miui_warning_hidden", true).apply();
    fragment.getPreferenceScreen().removePreference(preference);
  }
}
