package filetree;

/**
 * What a part of a split package configures; the install sheet groups the parts by it, in this
 * order.
 */
public enum ConfigKind {
    BASE_APK("base_apk"), CONFIG_ABI("config_abi"), CONFIG_LOCALE("config_locale"), CONFIG_DENSITY("config_density"), UNKNOWN("unknown");

    public final String name;

    ConfigKind(String name) {
        this.name = name;
    }
}
