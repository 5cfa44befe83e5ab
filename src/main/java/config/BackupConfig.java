package config;

import android.os.Parcel;
import android.os.Parcelable;

import apps.AppInfo;

/**
 * One queued backup: the app and the output format ("xapk", "apks" or "apk"). app and appInfo
 * are the same object under the two names its readers use.
 */
public final class BackupConfig implements Parcelable {
    public final AppInfo app;
    public final AppInfo appInfo;
    public final String format;

    public BackupConfig(AppInfo app, String format) {
        this.app = app;
        this.appInfo = app;
        this.format = format;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(app, flags);
        dest.writeString(format);
    }

    public static final Creator<BackupConfig> CREATOR = new Creator<BackupConfig>() {
        @Override
        public BackupConfig createFromParcel(Parcel in) {
            return new BackupConfig(in.readParcelable(AppInfo.class.getClassLoader()), in.readString());
        }

        @Override
        public BackupConfig[] newArray(int size) {
            return new BackupConfig[size];
        }
    };
}
