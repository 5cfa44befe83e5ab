package v4;

import java.net.InetAddress;

/** Told the address of a resolved DNS-SD service. */
public interface PairingAddressListener {
    void onPairingAddressChanged(InetAddress address, int port);
}
