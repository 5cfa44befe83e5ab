/*
 * Carries a success flag back to an owner object and applies it on whichever thread runs it,
 * picking the action by the numeric type. Type 0 finishes a pairing service. Type 1 updates a
 * settings fragment's wireless ADB state and refreshes its installers dialog. Any other value
 * hands the owner and flag to a static call. The owner is cast to the class that matches the type,
 * so a mismatched type and owner fails with ClassCastException only when run.
 */
package adb.security;

import io.appmetrica.analytics.impl.dc;

import app.settings.AdvancedSettingsFragment;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.installer2.impl.wirelessadb.WirelessAdbPairingService;

public final class StatusRunnable implements Runnable {

    public final int type;
    public final Object owner;
    public final boolean success;

	public StatusRunnable(Object owner, boolean success, int type) {
        this.type = type;
        this.owner = owner;
        this.success = success;
	}

	@Override
	public final void run() {
        int type = this.type;
        boolean success = this.success;
        Object owner = this.owner;

        switch (type) {
            case 0:
                WirelessAdbPairingService service = (WirelessAdbPairingService) owner;
                service.finishPairing(success ? "success" : "error", success, true);
                break;
            case 1:
                AdvancedSettingsFragment fragment = (AdvancedSettingsFragment) owner;
                // The result can arrive after the fragment was detached, so the status fields and
                // dialog are only touched while it is still added.
                if (fragment.isAdded()) {
                    fragment.clientIdPending = false;
                    fragment.wirelessAdbAvailable = success;
                    fragment.wirelessAdbStatusRes = success ? R.string.wireless_adb_status_connected
                            : R.string.wireless_adb_status_disconnected;
                    fragment.updateInstallersDialog();
                }
                break;
            default:
                dc dialog = (dc) owner;
                dc.a(dialog, success);
        }
	}
}
