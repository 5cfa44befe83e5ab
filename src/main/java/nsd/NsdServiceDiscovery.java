package nsd;

import android.content.Context;
import android.net.nsd.NsdManager;

import v4.PairingAddressListener;

/**
 * DNS-SD discovery of one adbd service type ("adb-tls-pairing" or "adb-tls-connect" over TCP).
 * The owner starts it with discoverServices; each service found is resolved and handed to the
 * listener.
 */
public final class NsdServiceDiscovery {
    public final NsdManager nsdManager;
    public final String serviceType;
    public final NsdDiscoveryListener discoveryListener;
    public final PairingAddressListener listener;
    public volatile boolean started;
    public volatile boolean stopped;

    public NsdServiceDiscovery(Context context, String name, PairingAddressListener listener) {
        this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.serviceType = "_" + name + "._tcp";
        this.listener = listener;
        this.discoveryListener = new NsdDiscoveryListener(this);
    }

    /** Ends discovery once; later results are dropped. */
    public final synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        if (started) {
            try {
                nsdManager.stopServiceDiscovery(discoveryListener);
            } catch (IllegalArgumentException ignored) {
                // discovery had already failed or ended on the system side
            }
        }
    }
}
