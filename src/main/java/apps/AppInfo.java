/*
 * Carries an app's package name, label, version and icon URI. It is built either from the
 * installed package by load or directly from a backup's fields. It moves between components as a
 * Parcelable.
 */
package apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

/** The app a backup is made of, as the backup screens and tasks carry it. */
public final class AppInfo implements Parcelable {
    public String packageName;
    public String name;
    public String versionName;
    /**
     * Holds the long version code on API 28 and above, and the int versionCode widened to long
     * below that.
     */
    public long versionCode;
    /** Null when the app's icon is not known. */
    public Uri iconUri;

    public AppInfo(String packageName, String name, String versionName, long versionCode, Uri iconUri) {
        this.packageName = packageName;
        this.name = name;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.iconUri = iconUri;
    }

    /** The installed package's identity, or null when it is not installed. */
    public static AppInfo load(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try {
            // Flags 0 ask for the basic package info only. An unknown package ends in
            // NameNotFoundException, so the method returns null.
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        Uri icon = info.applicationInfo.icon == 0 ? null : new Uri.Builder().scheme("android.resource")
                .authority(packageName).appendPath(String.valueOf(info.applicationInfo.icon)).build();
        // loadLabel may return a non-String CharSequence, so String.valueOf turns it into a plain
        // string.
        return new AppInfo(packageName, String.valueOf(info.applicationInfo.loadLabel(pm)), info.versionName,
                Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode, icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel: packageName, name,
        // versionName, versionCode, iconUri. Changing one side alone shifts every field that
        // follows.
        dest.writeString(packageName);
        dest.writeString(name);
        dest.writeString(versionName);
        dest.writeLong(versionCode);
        dest.writeParcelable(iconUri, flags);
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the reads follow the order that
            // writeToParcel used.
            return new AppInfo(in.readString(), in.readString(), in.readString(), in.readLong(),
                    in.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
