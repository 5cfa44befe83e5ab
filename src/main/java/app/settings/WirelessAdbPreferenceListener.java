/*
 * Routes clicks on the wireless ADB preferences to WirelessAdbFragment according to the kind set
 * when the listener is created. The fragment creates kinds 0 to 3, one per preference. Every click
 * is reported as handled.
 */
package app.settings;

import android.content.Intent;

import androidx.preference.Preference;

import app.ui.dialogs.ListScrollState;

public final class WirelessAdbPreferenceListener implements Preference.OnPreferenceClickListener {

    // Selects which wireless ADB preference this listener handles.
    public final int kind;
    public final WirelessAdbFragment fragment;

    public WirelessAdbPreferenceListener(WirelessAdbFragment fragment, int kind) { this.kind = kind; this.fragment = fragment; }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // 0 shows help, 1 checks notifications and starts pairing, 2 opens manual pairing, and any
        // other value opens developer settings.
        switch (kind) {
            case 0:
                WirelessAdbFragment owner = fragment;
                // The help dialog is shown through the parent fragment manager, tagged
                // "wireless_adb_help".
                new ListScrollState().show(owner.getParentFragmentManager(), "wireless_adb_help");
                break;
            case 1:
                WirelessAdbFragment.ensureNotificationsAndStart(fragment);
                break;
            case 2:
                fragment.showManualPairingDialog();
                break;
            default:
                WirelessAdbFragment fragment = this.fragment;
                // Falls back to the main settings screen when the developer-settings screen cannot
                // be started.
                try {
                    fragment.startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                } catch (Exception ignored) {
                    fragment.startActivity(new Intent("android.settings.SETTINGS"));
                }
                break;
        }
        // Returning true marks the click as consumed.
        return true;
    }
}
