/*
 * Serves as the default SharedPreferences holder through get(), which lazily builds one instance
 * with kind 0, and as the Room delegate that creates, drops and opens the backup index. The schema
 * puts BackupEntity keyed by uri, with an index on package, beside BackupComponentEntity keyed by
 * backup_uri and type. onOpen forwards to the AppDatabase passed as target, and schema validation
 * always passes.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Two roles under one name: the holder of the app's default preferences (get), and, built as
 * (14, database), the Room open-helper delegate that creates the backup index tables.
 */
public final class SharedPrefsProvider extends RoomOpenHelper.Delegate {
    private static SharedPrefsProvider instance;

    public final int kind;
    public final Object target;
    public SharedPreferences prefs;

    public SharedPrefsProvider(int kind, Object target) {
        // Reports schema version 1 to Room.
        super(1);
        this.kind = kind;
        this.target = target;
    }

    public static synchronized SharedPrefsProvider get(Context context) {
        // Synchronized so that concurrent callers share one instance; the application context
        // keeps the preferences from holding on to an activity.
        if (instance == null) {
            instance = new SharedPrefsProvider(0, null);
            instance.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void createAllTables(@NonNull SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `BackupEntity` (`uri` TEXT NOT NULL, `package` TEXT, `label` TEXT, "
                + "`version_name` TEXT, `version_code` INTEGER NOT NULL, `export_timestamp` INTEGER NOT NULL, "
                + "`icon_file` TEXT, `content_hash` TEXT, `storage_id` TEXT, `flags` INTEGER NOT NULL, PRIMARY KEY(`uri`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `BackupComponentEntity` (`backup_uri` TEXT NOT NULL, `type` TEXT NOT NULL, "
                + "`size` INTEGER NOT NULL, PRIMARY KEY(`backup_uri`, `type`))");
        // Lets lookups by package use the index instead of scanning BackupEntity.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_BackupEntity_package` ON `BackupEntity` (`package`)");
    }

    @Override
    public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `BackupEntity`");
        db.execSQL("DROP TABLE IF EXISTS `BackupComponentEntity`");
    }

    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
    }

    /**
     * The target must be the AppDatabase; it records db and starts its invalidation tracker.
     */
    @Override
    public void onOpen(@NonNull SupportSQLiteDatabase db) {
        ((ru.jalvatra.tapk.common.AppDatabase) target).onOpen(db);
    }

    @Override
    public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {
    }

    @Override
    public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {
    }

    @NonNull
    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
        // Reports the schema as valid without reading the database, so Room never rejects an
        // existing file here.
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    /**
     * The task-continuation role that TaskRunnable kind 12 calls, a Play services library branch;
     * no task of the app continues through it.
     */
    public com.google.android.gms.tasks.Task then(com.google.android.gms.tasks.Task task) throws Exception {
        throw new UnsupportedOperationException();
    }
}
