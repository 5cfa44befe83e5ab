// Stand-in for the AppMetrica analytics SDK (io.appmetrica.analytics.AppMetrica), which is not
// served by a reachable registry. It records the reported events in memory and sends nothing.
package io.appmetrica.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppMetrica {
    /** Name and parameters of each reported event, oldest first. */
    public static final List<Map.Entry<String, Map<String, Object>>> reported = new ArrayList<>();

    /** The configuration of the last activation, null until activate is called. */
    public static AppMetricaConfig activated;

    private AppMetrica() {
    }

    public static synchronized void activate(android.content.Context context, AppMetricaConfig config) {
        activated = config;
    }

    public static synchronized void reportEvent(String eventName, Map<String, Object> attributes) {
        reported.add(new java.util.AbstractMap.SimpleEntry<>(eventName,
                attributes == null ? new HashMap<>() : new HashMap<>(attributes)));
    }
}
