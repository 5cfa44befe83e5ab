/*
 * Decides whether a host string names this device. Only IP literals are accepted, and they are
 * then compared with loopback and with every address on every network interface. Any failure along
 * the way yields false.
 */
package adb.security;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.regex.Pattern;

public abstract class NetworkAddressUtil {

    /**
     * Checks shape only, four dot-separated groups of one to three digits; values above 255 are
     * not excluded here.
     */
    public static final Pattern IPV4_PATTERN =
        Pattern.compile("[0-9]{1,3}(?:\\.[0-9]{1,3}){3}");

    // True only for IP literals that are loopback or bound to one of this device's interfaces
    public static boolean isLocalAddress(String host) {
        // A string that is neither dotted IPv4 nor contains a colon is rejected before any lookup,
        // so "localhost" returns false.
        if (!IPV4_PATTERN.matcher(host).matches() && host.indexOf(':') < 0) {
            return false;
        }
        try {
            InetAddress address = InetAddress.getByName(host);
            if (address.isLoopbackAddress()) {
                return true;
            }
            for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress local : Collections.list(iface.getInetAddresses())) {
                    if (address.equals(local)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
