// Stand-in for the AppMetrica analytics SDK's activation settings
// (io.appmetrica.analytics.AppMetricaConfig): it only keeps what the app sets.
package io.appmetrica.analytics;

public final class AppMetricaConfig {
    public final String apiKey;
    public final boolean locationTracking;

    private AppMetricaConfig(Builder builder) {
        this.apiKey = builder.apiKey;
        this.locationTracking = builder.locationTracking;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static final class Builder {
        private final String apiKey;
        private boolean locationTracking;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withLocationTracking(boolean enabled) {
            this.locationTracking = enabled;
            return this;
        }

        public AppMetricaConfig build() {
            return new AppMetricaConfig(this);
        }
    }
}
