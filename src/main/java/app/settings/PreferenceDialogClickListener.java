/*
 * Opens the theme chooser (kind 0) or, for any other kind, the language chooser when its view is
 * clicked. It preselects the row that matches the stored setting and hands the choice back to
 * PreferenceActions with kind 4 or 3.
 */
package app.settings;

import android.view.View;

import com.google.android.material.color.DynamicColors;

import util.StorageModeResolver;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.dialogs.DialogPreferenceCurrent;

public final class PreferenceDialogClickListener implements View.OnClickListener {

  public final int kind;
  public final MainSettingsFragment fragment;

  public PreferenceDialogClickListener(MainSettingsFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0: { // Theme
        MainSettingsFragment fragment = this.fragment;
        CharSequence theme = fragment.getText(R.string.settings_main_theme);
        // There is one flag per theme option. All are enabled except row 4, which depends on
        // dynamic color support, so the option list must have at least five entries.
        int size = StorageModeResolver.getOptions(5).length;
        boolean[] materialYouSupported = new boolean[size];
        for (int i = 0; i < size; i++) materialYouSupported[i] = true;
        materialYouSupported[4] = DynamicColors.isDynamicColorAvailable();
        int index = 0;
        // Only indexes 1 to 4 are kept; any other value preselects row 0.
        switch (StorageModeResolver.toIndex(fragment.prefs.getThemeMode())) {
          case 1: {
            index = 1;
            break;
          }
          case 2: {
            index = 2;
            break;
          }
          case 3: {
            index = 3;
            break;
          }
          case 4: {
            index = 4;
            break;
          }
        }
        DialogPreferenceCurrent preference = new DialogPreferenceCurrent(
            fragment.getActivity(),
            theme,
            R.array.theme_list,
            index,
            materialYouSupported,
            0);
        // Kind 4 falls into the theme branch of PreferenceActions.onItemSelected.
        preference.listener = new PreferenceActions(fragment, 4);
        return;
      }
      default: { // Lang
        MainSettingsFragment fragment = this.fragment;
        CharSequence lang = fragment.getText(R.string.settings_main_language);
        int index = 0;
        // The stored language must be non-null. "en" preselects row 1, "zh-CN" row 2, and anything
        // else row 0.
        var value = fragment.prefs.getLanguage();
        if (value.equals("en")) index = 1;
        else if (value.equals("zh-CN")) index = 2;
        DialogPreferenceCurrent themePreference = new DialogPreferenceCurrent(
            fragment.getActivity(),
            lang,
            R.array.language_list,
            index);
        // Kind 3 routes the picked row to the language branch of PreferenceActions.onItemSelected.
        themePreference.listener = new PreferenceActions(fragment, 3);
      }
    }
  }
}
