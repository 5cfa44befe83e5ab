package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.ConcurrentHashMap;

import backup.ListenerRegistration;

/**
 * The chosen backup folder, kept in the prefs file "local_backup_storage" under "backup_dir_uri",
 * beside the "backup_file_name_format" setting. One instance per process.
 */
public class BackupDirectory {
    private static BackupDirectory instance;

    public final Context context;
    public final SharedPreferences preferences;
    /** Keyed by the registering object, so that it can remove exactly its own registration. */
    public final ConcurrentHashMap<Object, ListenerRegistration> listeners = new ConcurrentHashMap<>();

    private BackupDirectory(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences("local_backup_storage", Context.MODE_PRIVATE);
    }

    public static synchronized BackupDirectory get(Context context) {
        if (instance == null) {
            instance = new BackupDirectory(context);
        }
        return instance;
    }

    public static BackupDirectory getInstance(Context context) {
        return get(context);
    }

    /** Null while no folder has been chosen. */
    public final Uri getUri() {
        String value = preferences.getString("backup_dir_uri", null);
        return value == null ? null : Uri.parse(value);
    }

    public final Uri getBackupDirectory() {
        return getUri();
    }

    public final Uri getBackupDirUri() {
        return getUri();
    }

    public final void setBackupDirUri(Uri uri) {
        preferences.edit().putString("backup_dir_uri", uri == null ? null : uri.toString()).commit();
        for (ListenerRegistration registration : listeners.values()) {
            registration.handler.post(registration.listener::onBackupChanged);
        }
    }
}
