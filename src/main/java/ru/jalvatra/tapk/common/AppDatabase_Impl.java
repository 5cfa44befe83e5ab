/*
 * Room database implementation that serves a single BackupDao, lazily created and shared. It
 * registers no type converters, auto-migrations or auto-migration specs. Invalidation tracking
 * covers the BackupEntity and BackupComponentEntity tables. The open helper is built from the
 * supplied configuration's factory, context and name.
 */
package ru.jalvatra.tapk.common;

import android.content.Context;

import app.backup.BackupDao;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import prefs.SharedPrefsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {

	public volatile BackupDao backupDao;

	@Override
	public final BackupDao backupDao() {
		// Double-checked creation: the volatile field allows a lock-free read once set, and the
		// second null check inside the lock stops two threads from each building a DAO.
		if (backupDao != null) {
			return backupDao;
		}
		synchronized (this) {
			if (backupDao == null) {
				backupDao = new BackupDao(this);
			}

			return backupDao;
		}
	}

	@Override
	public final Map getRequiredTypeConverters() {

		final HashMap result = new HashMap();
		// The DAO needs no type converters, so it maps to an empty list.
		result.put(BackupDao.class, Collections.EMPTY_LIST);
		return result;
	}

	@Override
	public final InvalidationTracker createInvalidationTracker() {

		final HashMap shadowTablesMap = new HashMap(0);
		final HashMap viewTables = new HashMap(0);
		return new InvalidationTracker(this, shadowTablesMap, viewTables, "BackupEntity",
				"BackupComponentEntity");
	}

	@Override
	public final SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration databaseConfig) {

		// The same string is passed for both hash arguments of the open helper.
		final RoomOpenHelper h = new RoomOpenHelper(databaseConfig,
				new SharedPrefsProvider(14, this), "tapk-backup-index-1", "tapk-backup-index-1");

		final Context context = databaseConfig.context;
		return databaseConfig.sqliteOpenHelperFactory.create(
				SupportSQLiteOpenHelper.Configuration.builder(context).name(databaseConfig.name).callback(h).build());
	}

	@Override
	public final List getAutoMigrations(final Map map) {
		return new ArrayList();
	}

	@Override
	public final Set getRequiredAutoMigrationSpecs() {
		return new HashSet();
	}
}
