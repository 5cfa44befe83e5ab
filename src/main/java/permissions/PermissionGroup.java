package permissions;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.metadata.InstallMetadata;
import sdk.SdkRange;

/**
 * An update of an installed app: the installed version, the new one, and the permissions that
 * the update adds or removes.
 */
public final class PermissionGroup {
    public final PackageInfo packageInfo;
    public final InstallMetadata metadata;
    public final List permissions = new ArrayList();
    /** Null unless the update changes the min or the target SDK. */
    public SdkRange minSdkChange;
    public SdkRange targetSdkChange;

    public PermissionGroup(PackageInfo packageInfo, InstallMetadata metadata) {
        this.packageInfo = packageInfo;
        this.metadata = metadata;
        List<String> before = packageInfo.requestedPermissions != null ? Arrays.asList(packageInfo.requestedPermissions) : new ArrayList<>();
        List<String> after = metadata.permissions != null ? Arrays.asList(metadata.permissions) : new ArrayList<>();
        for (String name : after) if (!before.contains(name)) permissions.add(new PermissionEntry(name, true));
        for (String name : before) if (!after.contains(name)) permissions.add(new PermissionEntry(name, false));
        ApplicationInfo installed = packageInfo.applicationInfo;
        if (installed == null) return;
        // The installed min SDK is only readable from Android 7.0 on.
        if (Build.VERSION.SDK_INT >= 24 && installed.minSdkVersion != metadata.minSdk) {
            minSdkChange = new SdkRange(1, installed.minSdkVersion, metadata.minSdk);
        }
        if (installed.targetSdkVersion != metadata.targetSdk) {
            targetSdkChange = new SdkRange(2, installed.targetSdkVersion, metadata.targetSdk);
        }
    }

    public static long getVersionCode(PackageInfo info) {
        return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }

    public static String formatVersion(String versionName, long versionCode) {
        return versionName + " (" + versionCode + ")";
    }
}
