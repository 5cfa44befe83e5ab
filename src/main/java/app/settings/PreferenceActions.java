/*
 * Performs the actions behind the main settings screen's preferences, and kind picks the action.
 * As a click listener it opens system screens for unknown sources, developer options, all-files
 * access or storage permission, shows a directory picker, or starts the advanced and about
 * activities. As a PreferenceCallback it receives the row picked in a list dialog and stores
 * frequency (kind 2), language (kind 3) or, for any other kind, the theme. The dialogs built here
 * and in PreferenceDialogClickListener create instances with those kinds. Its change listener
 * passes an integer value on to the recent APK files summary.
 */
package app.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import java.util.Objects;

import app.ui.dialogs.DirectoryPickerDialog;
import app.ui.dialogs.MessageDialogFragment;
import app.ui.dialogs.PreferenceCallback;
import app.filepicker.model.FilePickerConfig;
import permissions.StoragePermissions;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.AboutActivity;
import ru.jalvatra.tapk.ui.activities.AdvancedPreferencesActivity;
import ru.jalvatra.tapk.ui.dialogs.DialogPreferenceCurrent;
import ru.jalvatra.tapk.widgets.AvailableUpdatesWidgetProvider;
import app.jalnorix.AndroidUtils;

public final class PreferenceActions implements
    Preference.OnPreferenceClickListener,
    PreferenceCallback,
    Preference.OnPreferenceChangeListener {

  public final int kind;
  public final MainSettingsFragment fragment;

  public PreferenceActions(MainSettingsFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    var runs = (Integer) newValue;
    fragment.updateRecentApkFilesSummary(runs);
    return true;
  }

  @Override
  public boolean onPreferenceClick(Preference pref) {
    switch (kind) {
      case 0: { // Allow unknown sources
        Fragment fragment = this.fragment;
        // The per-app unknown sources screen exists from API 26; below that the click does
        // nothing, and any failure to launch is ignored. The result returns to the fragment under
        // request code 1002.
        if (Build.VERSION.SDK_INT >= 26) {
          try {
            var intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            var packageUri = Uri.parse("package:" + fragment.requireContext().getPackageName());
            intent.setData(packageUri);
            fragment.startActivityForResult(intent, 1002);
          } catch (Exception exception) {
          }
        }
        return true;
      }
      case 1: { // Developer options
        Fragment fragment = this.fragment;
        try {
          // If no activity can handle the developer settings intent, an error dialog is shown
          // instead.
          fragment.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        } catch (Exception exception) {
          MessageDialogFragment.newInstance(
              fragment.getString(R.string.error),
              fragment.getString(R.string.installer_miui_warning_oof)
          ).show(fragment.getChildFragmentManager(), "alert_oof");
        }
        return true;
      }
      case 5: { // Home directory
        MainSettingsFragment fragment = this.fragment;
        FilePickerConfig config = new FilePickerConfig();
        config.selectMode = 0;
        config.filterMode = 1;
        config.rootDir = Environment.getExternalStorageDirectory();
        DirectoryPickerDialog dialog = DirectoryPickerDialog.newInstance(
            "home",
            fragment.getString(R.string.settings_main_pick_dir),
            config
        );
        // Without storage permission the picker is only kept on the fragment and is not shown.
        if (!StoragePermissions.hasStoragePermission(fragment.requireContext())) {
          fragment.storagePermissionDialog = dialog;
        } else {
          dialog.show(Objects.requireNonNull(fragment.getChildFragmentManager()), null);
        }
        return true;
      }
      case 6: { // Frequency
        MainSettingsFragment fragment = this.fragment;
        CharSequence frequency = fragment.getText(R.string.settings_main_freq);
        int index = fragment.prefs.getFrequency();
        DialogPreferenceCurrent dialog = new DialogPreferenceCurrent(fragment.getActivity(),
            frequency,
            R.array.freq,
            index);
        // The chosen row comes back through onItemSelected with kind 2, which stores it as
        // "freq". The current frequency is the preselected row.
        dialog.listener = new PreferenceActions(fragment, 2);
        return true;
      }
      case 7: { // Advanced preferences
        // The advanced and about screens are started as plain activities, with no result expected.
        Fragment fragment = this.fragment;
        Context context = fragment.requireContext();
        fragment.startActivity(new Intent(context, AdvancedPreferencesActivity.class));
        return true;
      }
      case 8: { // About
        Fragment fragment = this.fragment;
        Context context = fragment.getContext();
        fragment.startActivity(new Intent(context, AboutActivity.class));
        return true;
      }
      default: { // Storage access permission
        // From API 30 the per-app all-files access screen is tried first. If it fails to launch,
        // the general all-files access list is used when some activity resolves it, and otherwise
        // the main settings screen. Below API 30 the runtime WRITE_EXTERNAL_STORAGE request is
        // made instead. Both routes use request code 1001.
        if (Build.VERSION.SDK_INT >= 30) {
          Fragment fragment = this.fragment;
          try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            Uri packageUri = Uri.parse("package:" + fragment.requireContext().getPackageName());
            intent.setData(packageUri);
            fragment.startActivityForResult(intent, 1001);
          } catch (Exception initialException) {
            var intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            Context context = fragment.requireContext();
            final PackageManager pkgManager = context.getPackageManager();
            if (intent.resolveActivity(pkgManager) != null) {
              fragment.startActivityForResult(intent, 1001);
            } else {
              fragment.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
          }
        } else {
          fragment.requestPermissions(new String[]{
              Manifest.permission.WRITE_EXTERNAL_STORAGE
          }, 1001);
        }
        return true;
      }
    }
  }

  @Override
  public void onItemSelected(int which) {
    switch (kind) {
      case 2: { // Frequency
        Log.d("TAG", String.valueOf(which));
        MainSettingsFragment fragment = this.fragment;
        // The row index itself is stored as the frequency; for example, picking the third row
        // stores 2.
        fragment.prefs.preferences.edit().putInt("freq", which)
            .apply();
        fragment.updateFrequencySummary();
        return;
      }
      case 3: { // Lang
        MainSettingsFragment fragment = this.fragment;
        // Rows 0, 1 and 2 store and apply "ru", "en" and "zh-CN" and ask the updates widget to
        // redraw. Any other row changes no language and only refreshes the theme controls.
        switch (which) {
          case 0: {
            fragment.prefs.preferences.edit().putString("lang", "ru").apply();
            fragment.getActivity();
            AndroidUtils.applyLocale("ru");
            AvailableUpdatesWidgetProvider.requestWidgetUpdate(fragment.requireContext());
            break;
          }
          case 1: {
            fragment.prefs.preferences.edit().putString("lang", "en").apply();
            fragment.getActivity();
            AndroidUtils.applyLocale("en");
            AvailableUpdatesWidgetProvider.requestWidgetUpdate(fragment.requireContext());
            break;
          }
          case 2: {
            fragment.prefs.preferences.edit().putString("lang", "zh-CN").apply();
            fragment.getActivity();
            AndroidUtils.applyLocale("zh-CN");
            AvailableUpdatesWidgetProvider.requestWidgetUpdate(fragment.requireContext());
            break;
          }
          default: {
            fragment.updateThemeControls();
            break;
          }
        }
        return;
      }
      default: { // Theme
        MainSettingsFragment fragment = this.fragment;
        // Each row maps to the theme mode one higher, so row 2 stores mode 3. A row outside 0 to 4
        // stores nothing, but the steps below still run.
        switch (which) {
          case 0: {
            fragment.prefs.setThemeMode(1);
            break;
          }
          case 1: {
            fragment.prefs.setThemeMode(2);
            break;
          }
          case 2: {
            fragment.prefs.setThemeMode(3);
            break;
          }
          case 3: {
            fragment.prefs.setThemeMode(4);
            break;
          }
          case 4: {
            fragment.prefs.setThemeMode(5);
            break;
          }
        }
        // The widget is asked to update before the activity is recreated so that the new theme
        // applies. getActivity() must not be null here.
        AvailableUpdatesWidgetProvider.requestWidgetUpdate(fragment.requireContext());
        fragment.getActivity().recreate();
        fragment.updateThemeControls();
      }
    }
  }
}
