package app.settings;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.preference.Preference;

import jobs.CompatNotifier;
import prefs.PreferenceClickListener;
import prefs.PreferenceListener;
import ru.jalvatra.tapk.R;
import app.jalnorix.AndroidUtils;

/**
 * kind 1 is the badge switch and kind 3 shows a message; every other kind is the notifications
 * switch.
 */
public final class NotificationsPreferenceListener implements
    PreferenceClickListener, PreferenceListener {

  public final int kind;
  public final MainSettingsFragment fragment;

  public NotificationsPreferenceListener(MainSettingsFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public void onValueChanged(Object newValue) {
    // The default branch is written first but matches every kind other than 1 and 3.
    switch (kind) {
      default: { // Notifications
        // newValue must be a Boolean.
        boolean enabled = (Boolean) newValue;
        MainSettingsFragment fragment = this.fragment;
        fragment.badgePreference.z(enabled);
        fragment.badgePreference.D(false);
        fragment.frequencyPreference.z(false);
        if (fragment.notificationModePreference != null) {
          fragment.notificationModePreference.z(enabled);
        }

        // Turning off cancels notification 111. Turning on prompts for setup on API 23+ and then
        // refreshes notifications.
        if (!enabled) {
          Log.d("BADGE_F", "- Off notifications");
          Context context = fragment.requireContext();
          CompatNotifier notifier = new CompatNotifier(context);
          notifier.cancel(111, null);
        } else {
          Log.d("BADGE_F", "+ On notifications");
          if (Build.VERSION.SDK_INT >= 23) {
            MainSettingsFragment.promptNotificationSetup(fragment);
          }
          AndroidUtils.refreshNotifications(fragment.requireContext());
        }
        // The sound summary is refreshed in both branches.
        fragment.updateNotificationSoundSummary();
        return;
      }
      case 1: { // Badge
        Log.d("BADGE111", String.valueOf(newValue));
        boolean enabled = (Boolean) newValue;
        var captain = "BADGE";
        Log.d(captain, String.valueOf(newValue));
        MainSettingsFragment fragment = this.fragment;
        fragment.frequencyPreference.z(enabled);
        if (!enabled) {
          Log.d("BADGE_F", "- Off notifications");
          Context context = fragment.requireContext();
          CompatNotifier notifier = new CompatNotifier(context);
          notifier.cancel(111, null);
        } else {
          Log.d("BADGE_F", "+ On notifications");
          if (Build.VERSION.SDK_INT >= 23) {
            MainSettingsFragment.promptNotificationSetup(fragment);
          }
          AndroidUtils.refreshNotifications(fragment.requireContext());
          Context context = fragment.requireContext();
        }
        fragment.updateNotificationSoundSummary();
        return;
      }
      // This shows the same do_anal_changes message as onPreferenceClick, so the two blocks should
      // stay in step.
      case 3: {
        View view = fragment.getView();
        d5.k_2 snackbar = d5.k_2.g(view,
            fragment.getString(R.string.do_anal_changes), -1);
        snackbar.i.setTranslationY(-180f);
        snackbar.h();
        return;
      }
    }
  }

  @Override
  public void onPreferenceClick(Preference preference) {
    // Every click shows the message, whatever the kind.
    MainSettingsFragment fragment = this.fragment;
    View view = fragment.getView();
    d5.k_2 snackbar = d5.k_2.g(view,
        fragment.getString(R.string.do_anal_changes),
        -1);
    snackbar.i.setTranslationY(-180f);
    snackbar.h();
  }
}
