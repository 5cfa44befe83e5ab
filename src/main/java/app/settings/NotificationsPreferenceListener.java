/*
 * Reacts to changes on the notification-related switches of MainSettingsFragment, and kind chooses
 * the branch: kind 1 handles the badge switch, kind 3 shows a snackbar, and any other kind handles
 * the main notifications switch. The switch branches change which dependent preferences are
 * visible on the fragment. Switching off cancels notification 111. Switching on asks for
 * notification setup and refreshes notifications. Both switch branches then refresh the sound
 * summary. A click, whatever the kind, only shows the snackbar.
 */
package app.settings;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;
import androidx.preference.Preference;

import com.google.android.material.snackbar.Snackbar;

import ru.jalvatra.tapk.R;
import app.jalnorix.AndroidUtils;

public final class NotificationsPreferenceListener implements
    Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

  public final int kind;
  public final MainSettingsFragment fragment;

  public NotificationsPreferenceListener(MainSettingsFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  /**
   * Every branch returns true, so the preference always accepts and stores the new value. The
   * switch branches require newValue to be a Boolean.
   */
  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    switch (kind) {
      default: { // Notifications
        boolean enabled = (Boolean) newValue;
        MainSettingsFragment fragment = this.fragment;
        // Turning the main switch on or off always unchecks the badge and hides frequency, so
        // frequency only reappears once the badge is switched on again through kind 1.
        fragment.badgePreference.setVisible(enabled);
        fragment.badgePreference.setChecked(false);
        fragment.frequencyPreference.setVisible(false);
        if (fragment.notificationModePreference != null) {
          fragment.notificationModePreference.setVisible(enabled);
        }

        if (!enabled) {
          Log.d("BADGE_F", "- Off notifications");
          Context context = fragment.requireContext();
          NotificationManagerCompat notifier = NotificationManagerCompat.from(context);
          notifier.cancel(111);
        } else {
          Log.d("BADGE_F", "+ On notifications");
          // The setup prompt runs only on API 23 and above, while notifications are refreshed on
          // every version.
          if (Build.VERSION.SDK_INT >= 23) {
            MainSettingsFragment.promptNotificationSetup(fragment);
          }
          AndroidUtils.refreshNotifications(fragment.requireContext());
        }
        fragment.updateNotificationSoundSummary();
        return true;
      }
      case 1: { // Badge
        Log.d("BADGE111", String.valueOf(newValue));
        boolean enabled = (Boolean) newValue;
        var captain = "BADGE";
        Log.d(captain, String.valueOf(newValue));
        MainSettingsFragment fragment = this.fragment;
        fragment.frequencyPreference.setVisible(enabled);
        if (!enabled) {
          Log.d("BADGE_F", "- Off notifications");
          Context context = fragment.requireContext();
          NotificationManagerCompat notifier = NotificationManagerCompat.from(context);
          notifier.cancel(111);
        } else {
          Log.d("BADGE_F", "+ On notifications");
          if (Build.VERSION.SDK_INT >= 23) {
            MainSettingsFragment.promptNotificationSetup(fragment);
          }
          AndroidUtils.refreshNotifications(fragment.requireContext());
          Context context = fragment.requireContext();
        }
        fragment.updateNotificationSoundSummary();
        return true;
      }
      case 3: {
        View view = fragment.getView();
        Snackbar snackbar = Snackbar.make(view,
            fragment.getString(R.string.do_anal_changes), Snackbar.LENGTH_SHORT);
        // Lifts the snackbar 180 pixels above its usual bottom position.
        snackbar.getView().setTranslationY(-180f);
        snackbar.show();
        return true;
      }
    }
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    MainSettingsFragment fragment = this.fragment;
    View view = fragment.getView();
    Snackbar snackbar = Snackbar.make(view,
        fragment.getString(R.string.do_anal_changes),
        Snackbar.LENGTH_SHORT);
    snackbar.getView().setTranslationY(-180f);
    snackbar.show();
    return true;
  }
}
