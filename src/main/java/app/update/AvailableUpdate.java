/*
 * Holds one available update as final fields that the constructor fills. Most values are stored
 * twice, under two names, so a reader using either name gets the same value. Nothing changes after
 * construction.
 */
package app.update;

/**
 * One available update as the update server and the widget cache give it. The widget reads some
 * fields under other names.
 */
public final class AvailableUpdate {
    public final String packageName;
    public final String label;
    public final String name;
    public final String href;
    public final String updateUrl;
    public final String icon;
    public final String iconUrl;
    public final String version;
    public final String newVersion;
    public final String oldVersion;
    public final String versionCode;
    public final String newVersionSource;
    public final String oldVersionCode;
    public final String oldVersionSource;
    public final boolean mismatch;
    public final boolean sha256Error;
    public final boolean beta;

    /**
     * Ten arguments fill seventeen fields. packageName, oldVersion and beta are stored once. Each
     * of the other seven arguments goes into two fields, for example label into label and name,
     * and href into href and updateUrl.
     */
    public AvailableUpdate(String packageName, String label, String href, String icon, String version,
            String oldVersion, String versionCode, String oldVersionCode, boolean mismatch, boolean beta) {
        this.packageName = packageName;
        this.label = label;
        this.name = label;
        this.href = href;
        this.updateUrl = href;
        this.icon = icon;
        this.iconUrl = icon;
        this.version = version;
        this.newVersion = version;
        this.oldVersion = oldVersion;
        this.versionCode = versionCode;
        this.newVersionSource = versionCode;
        this.oldVersionCode = oldVersionCode;
        this.oldVersionSource = oldVersionCode;
        this.mismatch = mismatch;
        // sha256Error takes the mismatch argument, so the two flags are always equal.
        this.sha256Error = mismatch;
        this.beta = beta;
    }
}
