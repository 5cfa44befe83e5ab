package packagemeta;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** What the session list shows of an app once it is installed: its label and version. */
public final class AppInfo {
    public final String packageName;
    public final String label;
    public final String versionName;

    public AppInfo(String packageName, String label, String versionName) {
        this.packageName = packageName;
        this.label = label;
        this.versionName = versionName;
    }

    /** Null when the package is not installed. */
    public static AppInfo load(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            String label = info.applicationInfo != null ? String.valueOf(info.applicationInfo.loadLabel(pm)) : packageName;
            return new AppInfo(packageName, label, info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
