package permissions;

import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import app.metadata.InstallMetadata;

/**
 * An update of an installed app: the installed version, the new one, and the permissions that
 * the update adds or removes.
 */
public final class PermissionGroup {
    public final PackageInfo packageInfo;
    public final InstallMetadata metadata;
    public final List permissions = new ArrayList();

    public PermissionGroup(PackageInfo packageInfo, InstallMetadata metadata) {
        this.packageInfo = packageInfo;
        this.metadata = metadata;
    }

    public static long getVersionCode(PackageInfo info) {
        return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }

    public static String formatVersion(String versionName, long versionCode) {
        return versionName + " (" + versionCode + ")";
    }
}
