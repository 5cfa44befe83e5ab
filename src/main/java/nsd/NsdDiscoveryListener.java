/*
 * Discovery callbacks for an NsdServiceDiscovery: each found service is resolved through the
 * owner's NsdManager, and a resolved host and port go to the owner's listener unless the owner has
 * been stopped. Failures are only logged, and loss, start and stop events are ignored.
 */
package nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

/** Resolves every service that discovery finds and passes its address on. */
public final class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
    public final NsdServiceDiscovery discovery;

    public NsdDiscoveryListener(NsdServiceDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public final void onServiceFound(NsdServiceInfo serviceInfo) {
        // Checked here before resolving, and again in onServiceResolved, because stop() may be
        // called between the two.
        if (discovery.stopped) {
            return;
        }
        discovery.nsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo info, int errorCode) {
                Log.w("NsdServiceDiscovery", "Resolve failed: " + errorCode);
            }

            @Override
            public void onServiceResolved(NsdServiceInfo info) {
                // A resolved service without a host is dropped.
                if (!discovery.stopped && info.getHost() != null) {
                    discovery.listener.onPairingAddressChanged(info.getHost(), info.getPort());
                }
            }
        });
    }

    @Override
    public final void onServiceLost(NsdServiceInfo serviceInfo) {
    }

    @Override
    public final void onDiscoveryStarted(String serviceType) {
    }

    @Override
    public final void onDiscoveryStopped(String serviceType) {
    }

    @Override
    public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
        // No retry is made here, so discovery then yields no addresses.
        Log.w("NsdServiceDiscovery", "Discovery of " + serviceType + " failed: " + errorCode);
    }

    @Override
    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
    }
}
