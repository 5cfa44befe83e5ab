package app.updates;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the update tab, made from an item of the server's reply. The label, version code and
 * signature flag are read under several names by the tab's classes.
 */
public final class UpdateItem {
    public final String packageName;
    public final String label;
    public final String name;
    public final String appLabel;
    public final String codename;
    public final String newVersion;
    public final String oldVersion;
    public final String versionCode;
    public final String cacheKeySuffix;
    public final String oldVersionCode;
    public final String installedVersionCode;
    public final String iconUrl;
    public final String href;
    public final boolean beta;
    public final boolean signatureMismatch;
    public final boolean hasWarning;
    /**
     * False once the package is untracked or this version ignored; such rows are dimmed.
     */
    public boolean active = true;

    public UpdateItem(String packageName, String label, String newVersion, String oldVersion,
            String versionCode, String oldVersionCode, String iconUrl, String href,
            boolean beta, boolean signatureMismatch) {
        this.packageName = packageName;
        this.label = label;
        this.name = label;
        this.appLabel = label;
        this.codename = packageName;
        this.newVersion = newVersion;
        this.oldVersion = oldVersion;
        this.versionCode = versionCode;
        this.cacheKeySuffix = versionCode;
        this.oldVersionCode = oldVersionCode;
        this.installedVersionCode = oldVersionCode;
        this.iconUrl = iconUrl;
        this.href = href;
        this.beta = beta;
        this.signatureMismatch = signatureMismatch;
        this.hasWarning = signatureMismatch;
    }

    /**
     * The form cached in the updater prefs; topic_id is the version code that
     * UpdatesFragment.isPackageListed compares with the installed one.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("package_name", packageName);
        object.put("version", newVersion);
        object.put("topic_id", versionCode);
        object.put("visible", active);
        return object;
    }
}
