/*
 * Reads and writes backup records and their component rows through Room. When built from an
 * AppDatabase, it keeps two insert adapters and four shared statements bound to that database.
 * Inserts and deletes each acquire a compiled statement, run it between the database's calls and
 * release it. Lookups read BackupEntity rows into BackupItem objects and collect one empty
 * component list per uri in an ArrayMap, then fill every list at once with fetchComponents. The
 * second constructor puts other objects into the same Object-typed fields, while the database
 * methods cast them back, so those methods need an instance built from an AppDatabase.
 */
package app.backup;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;

import androidx.collection.ArrayMap;
import androidx.lifecycle.f0_2;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bumptech.glide.load.engine.executor.GlideExecutor;

import ru.jalvatra.tapk.common.AppDatabase;

public final class BackupDao {
    /**
     * Typed as Object because the two constructors store different kinds of object in the same
     * fields; each method casts back the field it uses, e.g. database to AppDatabase and
     * deleteStatement to BackupStatement.
     */
    public final Object thirdExtraStatement;
    public final Object database;
    public final Object backupAdapter;
    public final Object componentAdapter;
    public final Object deleteStatement;
    public final Object workingStatement;
    public final Object brokenStatement;

    public BackupDao(AppDatabase database) {
        this.database = database;
        // The second argument picks what the adapter binds: insertBackup uses mode 0 for
        // BackupEntity rows, and insertComponent uses mode 1 for BackupComponentEntity rows.
        backupAdapter = new BackupInsertAdapter(database, 0);
        componentAdapter = new BackupInsertAdapter(database, 1);
        // deleteBackup uses mode 0 and deleteComponents uses mode 3 (thirdExtraStatement); each
        // binds the uri as parameter 1.
        deleteStatement = new BackupStatement(database, 0);
        workingStatement = new BackupStatement(database, 1);
        brokenStatement = new BackupStatement(database, 2);
        thirdExtraStatement = new BackupStatement(database, 3);
    }

    /**
     * Fills lists the caller already put in the map: each component row whose backup_uri is a key
     * is appended to that key's list. Keys with no rows keep their list unchanged. An empty map
     * returns without any query. Rows whose uri is not a key, or maps to a null list, are skipped.
     * Nothing is returned, so callers read the lists they passed in.
     */
    public void fetchComponents(ArrayMap<String, ArrayList> map) {
        java.util.Set<String> keys = map.keySet();
        if (keys.isEmpty()) {
            return;
        }
        // Large key sets are queried in batches of 999 keys.
        if (map.size() > 999) {
            // Entries are copied key with value, so the batch holds the caller's own list objects
            // and filling them fills the map's lists; 2500 keys give recursive calls of 999, 999,
            // and then 502 from the trailing check.
            ArrayMap<String, ArrayList> batch = new ArrayMap<>(999);
            int size = map.size();
            int index = 0;
            int count = 0;
            while (index < size) {
                batch.put(map.keyAt(index), map.valueAt(index));
                index++;
                count++;
                if (count == 999) {
                    fetchComponents(batch);
                    // Clearing drops only the batch's references; the lists already filled stay
                    // reachable through map.
                    batch.clear();
                    count = 0;
                }
            }
            if (count > 0) {
                fetchComponents(batch);
            }
            return;
        }
        // One placeholder per key, with no comma after the last: 3 keys build IN (?,?,?).
        StringBuilder builder = new StringBuilder("SELECT `backup_uri`,`type`,`size` FROM `BackupComponentEntity` WHERE `backup_uri` IN (");
        int count = keys.size();
        for (int i = 0; i < count; i++) {
            builder.append("?");
            if (i < count - 1) {
                builder.append(",");
            }
        }
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.append(")").toString(), count);
        // Parameters bind from index 1 in key-set order; for IN only the count matters, and it
        // matches the placeholders built above.
        Iterator iterator = keys.iterator();
        int argIndex = 1;
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (key == null) {
                query.bindNull(argIndex);
            } else {
                query.bindString(argIndex, key);
            }
            argIndex++;
        }
        Cursor cursor = DBUtil.query((AppDatabase) this.database, query, false);
        try {
            int uriIndex = CursorUtil.getColumnIndex(cursor, "backup_uri");
            // Without a backup_uri column no row can be matched to a list, so it returns; the
            // finally block still closes the cursor.
            if (uriIndex == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                String uri;
                if (cursor.isNull(uriIndex)) {
                    uri = null;
                } else {
                    uri = cursor.getString(uriIndex);
                }
                if (uri != null) {
                    ArrayList list = map.get(uri);
                    if (list != null) {
                        BackupComponentEntity component = new BackupComponentEntity();
                        // Columns are read by fixed positions 0, 1 and 2, which must match the
                        // SELECT order backup_uri, type, size.
                        if (cursor.isNull(0)) {
                            component.backupUri = null;
                        } else {
                            component.backupUri = cursor.getString(0);
                        }
                        if (cursor.isNull(1)) {
                            component.type = null;
                        } else {
                            component.type = cursor.getString(1);
                        }
                        component.size = cursor.getLong(2);
                        list.add(component);
                    }
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the backup with the given uri and its components, or null when no row matches. The
     * cursor is walked once to collect uri keys, components are fetched with a separate query
     * while it stays open, and only the first row becomes a BackupItem. db.k() sits in a finally
     * block, so it runs even when a read throws.
     */
    public BackupItem getBackup(String uri) {
        AppDatabase db = (AppDatabase) this.database;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM BackupEntity WHERE uri = ?", 1);
        // A null uri binds SQL NULL, and uri = NULL matches no row in SQL, so the result is then
        // null.
        if (uri == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, uri);
        }
        db.b();
        db.d();
        try {
            Cursor cursor = DBUtil.query(db, query, true);
            try {
                int uriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
                int packageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "package");
                int labelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label");
                int versionNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version_name");
                int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version_code");
                int exportTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "export_timestamp");
                int iconFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_file");
                int contentHashIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content_hash");
                int storageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storage_id");
                int flagsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
                // Gets one empty list per distinct non-null uri; containsKey keeps a repeated uri
                // from replacing a list.
                ArrayMap<String, ArrayList> components = new ArrayMap<>(0);
                while (cursor.moveToNext()) {
                    String key = null;
                    if (!cursor.isNull(uriIndex)) {
                        key = cursor.getString(uriIndex);
                    }
                    if (key != null && !components.containsKey(key)) {
                        components.put(key, new ArrayList<>());
                    }
                }
                cursor.moveToPosition(-1);
                // Runs before the first row is built, so the item below can take its list straight
                // from the map.
                fetchComponents(components);
                BackupItem item = null;
                if (cursor.moveToFirst()) {
                    BackupEntity entity;
                    // When every column is null, item.entity stays null, and the null uri below
                    // gives the item a fresh empty list.
                    if (cursor.isNull(uriIndex) && cursor.isNull(packageIndex) && cursor.isNull(labelIndex)
                            && cursor.isNull(versionNameIndex) && cursor.isNull(versionCodeIndex)
                            && cursor.isNull(exportTimestampIndex) && cursor.isNull(iconFileIndex)
                            && cursor.isNull(contentHashIndex) && cursor.isNull(storageIdIndex)
                            && cursor.isNull(flagsIndex)) {
                        entity = null;
                    } else {
                        entity = new BackupEntity();
                        if (cursor.isNull(uriIndex)) {
                            entity.uri = null;
                        } else {
                            entity.uri = cursor.getString(uriIndex);
                        }
                        if (cursor.isNull(packageIndex)) {
                            entity.packageName = null;
                        } else {
                            entity.packageName = cursor.getString(packageIndex);
                        }
                        if (cursor.isNull(labelIndex)) {
                            entity.label = null;
                        } else {
                            entity.label = cursor.getString(labelIndex);
                        }
                        if (cursor.isNull(versionNameIndex)) {
                            entity.versionName = null;
                        } else {
                            entity.versionName = cursor.getString(versionNameIndex);
                        }
                        entity.versionCode = cursor.getLong(versionCodeIndex);
                        entity.exportTimestamp = cursor.getLong(exportTimestampIndex);
                        if (cursor.isNull(iconFileIndex)) {
                            entity.iconFile = null;
                        } else {
                            entity.iconFile = cursor.getString(iconFileIndex);
                        }
                        if (cursor.isNull(contentHashIndex)) {
                            entity.contentHash = null;
                        } else {
                            entity.contentHash = cursor.getString(contentHashIndex);
                        }
                        if (cursor.isNull(storageIdIndex)) {
                            entity.storageId = null;
                        } else {
                            entity.storageId = cursor.getString(storageIdIndex);
                        }
                        entity.flags = cursor.getLong(flagsIndex);
                    }
                    String key = null;
                    if (!cursor.isNull(uriIndex)) {
                        key = cursor.getString(uriIndex);
                    }
                    // For a non-null uri this is the list fetchComponents filled, e.g. two
                    // component rows of types a and b give a two-element list.
                    ArrayList list = key != null ? components.get(key) : new ArrayList<>();
                    item = new BackupItem();
                    item.entity = entity;
                    item.components = list;
                }
                // db.m() is reached only when reading succeeded; an exception skips it and goes
                // straight to the finally blocks.
                db.m();
                return item;
            } finally {
                // The cursor is closed and the query released before the outer finally runs
                // db.k().
                cursor.close();
                query.release();
            }
        } finally {
            db.k();
        }
    }

    /**
     * Binds the entity through adapter mode 0 and runs the insert. The statement is released in
     * finally even if binding or executing throws, and db.m() runs only after a successful insert.
     */
    public void insertBackup(BackupEntity entity) {
        AppDatabase db = (AppDatabase) this.database;
        db.b();
        db.d();
        try {
            BackupInsertAdapter adapter = (BackupInsertAdapter) this.backupAdapter;
            SupportSQLiteStatement statement = adapter.acquire();
            try {
                adapter.bind(statement, entity);
                statement.executeInsert();
            } finally {
                adapter.release(statement);
            }
            db.m();
        } finally {
            db.k();
        }
    }

    /**
     * Same sequence as insertBackup but through the component adapter; rows written here are what
     * fetchComponents later finds by backup_uri.
     */
    public void insertComponent(BackupComponentEntity component) {
        AppDatabase db = (AppDatabase) this.database;
        db.b();
        db.d();
        try {
            BackupInsertAdapter adapter = (BackupInsertAdapter) this.componentAdapter;
            SupportSQLiteStatement statement = adapter.acquire();
            try {
                adapter.bind(statement, component);
                statement.executeInsert();
            } finally {
                adapter.release(statement);
            }
            db.m();
        } finally {
            db.k();
        }
    }

    /**
     * The statement is acquired and bound before db.d(), and it is released in the outer finally
     * after db.k(), so it is returned even when the delete throws.
     */
    public void deleteBackup(String uri) {
        AppDatabase db = (AppDatabase) this.database;
        db.b();
        SharedSQLiteStatement statement = (BackupStatement) this.deleteStatement;
        SupportSQLiteStatement compiled = statement.acquire();
        if (uri == null) {
            compiled.bindNull(1);
        } else {
            compiled.bindString(1, uri);
        }
        try {
            db.d();
            try {
                compiled.executeUpdateDelete();
                db.m();
            } finally {
                db.k();
            }
        } finally {
            statement.release(compiled);
        }
    }

    /** The backups of one package with their components, newest first. */
    public ArrayList<BackupItem> listByPackage(String packageName) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM BackupEntity WHERE package = ? ORDER BY export_timestamp DESC", 1);
        query.bindString(1, packageName);
        // listItems closes the cursor and releases this query when it is done.
        return listItems(query);
    }

    /** Every backup with its components, newest first. */
    public ArrayList<BackupItem> listAll() {
        return listItems(RoomSQLiteQuery.acquire("SELECT * FROM BackupEntity ORDER BY export_timestamp DESC", 0));
    }

    /**
     * Builds one BackupItem per row in query order, registering each item's own list under its
     * uri. After the cursor is closed and the query released, it fills every list with one
     * fetchComponents call. Unlike getBackup it does no null checks, and an empty result gives an
     * empty list with no component query.
     */
    private ArrayList<BackupItem> listItems(RoomSQLiteQuery query) {
        AppDatabase db = (AppDatabase) this.database;
        db.b();
        ArrayList<BackupItem> items = new ArrayList<>();
        ArrayMap<String, ArrayList> components = new ArrayMap<>();
        Cursor cursor = DBUtil.query(db, query, false);
        try {
            while (cursor.moveToNext()) {
                BackupEntity entity = new BackupEntity();
                // Column indexes are looked up again for every row, and getColumnIndexOrThrow
                // throws IllegalArgumentException if a column is missing.
                entity.uri = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "uri"));
                entity.packageName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "package"));
                entity.label = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "label"));
                entity.versionName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "version_name"));
                entity.versionCode = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "version_code"));
                entity.exportTimestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "export_timestamp"));
                entity.iconFile = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "icon_file"));
                entity.contentHash = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "content_hash"));
                entity.storageId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "storage_id"));
                entity.flags = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "flags"));
                BackupItem item = new BackupItem();
                item.entity = entity;
                item.components = new ArrayList<>();
                // The map and the item share one list object, so filling it in fetchComponents
                // fills item.components.
                components.put(entity.uri, item.components);
                items.add(item);
            }
        } finally {
            cursor.close();
            query.release();
        }
        fetchComponents(components);
        return items;
    }

    /** Removes the component rows of one backup, before its components are written again. */
    public void deleteComponents(String uri) {
        // Follows the same acquire, bind, run and release order as deleteBackup, with statement
        // mode 3 and the uri as parameter 1.
        AppDatabase db = (AppDatabase) this.database;
        db.b();
        SharedSQLiteStatement statement = (BackupStatement) this.thirdExtraStatement;
        SupportSQLiteStatement compiled = statement.acquire();
        compiled.bindString(1, uri);
        try {
            db.d();
            try {
                compiled.executeUpdateDelete();
                db.m();
            } finally {
                db.k();
            }
        } finally {
            statement.release(compiled);
        }
    }

    // Alternate use of the same fields with the given objects.
    public BackupDao(GlideExecutor first, GlideExecutor second, GlideExecutor third, GlideExecutor fourth, Object fifth, Object sixth) {
        // Set to new f0_2(21, this) rather than to an argument; the six arguments fill the other
        // six fields in order.
        thirdExtraStatement = new f0_2(21, this);
        this.database = first;
        this.backupAdapter = second;
        this.componentAdapter = third;
        this.deleteStatement = fourth;
        workingStatement = fifth;
        this.brokenStatement = sixth;
    }
}
