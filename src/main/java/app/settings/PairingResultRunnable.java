/*
 * Runnable that applies the outcome of a finished wireless ADB operation to WirelessAdbFragment's
 * status display. Because it returns early when the fragment is no longer added, it is harmless to
 * run after the fragment has gone.
 */
package app.settings;

import android.widget.Toast;

import ru.jalvatra.tapk.R;

/**
 * Posts the result of a wireless ADB action to the fragment: type 0 reports pairing,
 * any other type reports the connection state.
 */
public final class PairingResultRunnable implements Runnable {
    public final int type;
    public final WirelessAdbFragment fragment;
    public final boolean ok;

    public PairingResultRunnable(WirelessAdbFragment fragment, boolean ok, int type) {
        this.type = type;
        this.fragment = fragment;
        this.ok = ok;
    }

    @Override
    public final void run() {
        if (type == 0) {
            WirelessAdbFragment f = fragment;
            // The isAdded check must come first, because requireContext and the preference calls
            // below need an attached fragment.
            if (!f.isAdded()) return;
            if (ok) {
                f.showStatus(R.string.wireless_adb_status_connected);
                Toast.makeText(f.requireContext(), R.string.wireless_adb_pairing_success, Toast.LENGTH_SHORT).show();
            } else {
                f.showStatus(R.string.wireless_adb_status_error);
            }
            // The status preference is refreshed after pairing whether it succeeded or failed.
            f.updateStatusPreference();
        } else {
            WirelessAdbFragment f = fragment;
            if (!f.isAdded()) return;
            f.statusPreference.setState(true, false);
            // A failed connection shows disconnected rather than the error status used for a
            // failed pairing.
            f.showStatus(ok
                    ? R.string.wireless_adb_status_connected
                    : R.string.wireless_adb_status_disconnected);
        }
    }
}
