package app.backup;

import java.util.ArrayList;

import backup.AppDetailsItem;

/**
 * What the per-app backup screen shows: status 2 with the app and its backups, 3 for an unknown
 * package.
 */
public final class BackupAppsState {
    public final int status;
    public final AppDetailsItem app;
    public final ArrayList apks;
    public final Settings settings = new Settings();

    public BackupAppsState(int status, AppDetailsItem app, ArrayList apks) {
        this.status = status;
        this.app = app;
        this.apks = apks;
    }

    public static final class Settings {
        public boolean showSplitCache;
    }
}
