// Stand-in for a Google Play services internal (not served by a reachable registry) that the
// telemetry branch of adb.pairing.ResolveCompletionListener compiles against; members used only.
package clients;

/** Holds the global RequestConfig, null until one is known. */
public final class ConfigProvider {
    private static final ConfigProvider INSTANCE = new ConfigProvider();

    public Object config;

    public static ConfigProvider getInstance() {
        return INSTANCE;
    }
}
