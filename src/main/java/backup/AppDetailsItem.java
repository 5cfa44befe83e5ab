package backup;

import apps.AppInfo;

/**
 * One row of the backup tab: an installed app, or an app that is only known from its backups.
 * app and appInfo are the same object under the two names the screens use.
 */
public final class AppDetailsItem {
    public final AppInfo app;
    public final AppInfo appInfo;
    public final boolean installed;
    public final boolean split;
    public final boolean system;
    /** The number of backups of the package in the index. */
    public int backupCount;

    public AppDetailsItem(AppInfo app, boolean installed, boolean split, boolean system) {
        this.app = app;
        this.appInfo = app;
        this.installed = installed;
        this.split = split;
        this.system = system;
    }
}
