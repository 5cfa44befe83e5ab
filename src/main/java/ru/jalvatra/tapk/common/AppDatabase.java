package ru.jalvatra.tapk.common;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.backup.BackupDao;

/**
 * The backup index: one row per backup file in BackupEntity and its parts in
 * BackupComponentEntity. The short names are the ones the DAO calls the RoomDatabase methods by.
 */
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "room").build();
        }
        return instance;
    }

    public abstract BackupDao backupDao();

    public final void b() {
        assertNotMainThread();
    }

    public final void ensureOpen() {
        assertNotMainThread();
    }

    public final void d() {
        beginTransaction();
    }

    public final void m() {
        setTransactionSuccessful();
    }

    public final void k() {
        endTransaction();
    }

    /** What the generated open helper does when the database opens. */
    public final void onOpen(androidx.sqlite.db.SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
    }

    @Override
    public void clearAllTables() {
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `BackupComponentEntity`");
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `BackupEntity`");
    }
}
