package app.metadata;

import android.net.Uri;

/** What the install sheet shows of a package: name, label, version and icon. */
public final class InstallMetadata {
    public String packageName;
    public String label;
    public String versionName;
    public long versionCode;
    public Uri iconUri;
    public int minSdk;
    public int targetSdk;
    /** The permissions the package requests, or null. */
    public String[] permissions;
}
