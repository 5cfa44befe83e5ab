/*
 * Room insertion adapter shared by two tables and chosen by kind at construction: createQuery
 * gives the SQL for that table, and bind fills its placeholders from the matching entity. Room
 * prepares the statement from createQuery and calls bind for each row inserted.
 */
package app.backup;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/** Kind 0 writes BackupEntity rows, kind 1 BackupComponentEntity rows; a row with the same key is replaced. */
public final class BackupInsertAdapter extends EntityInsertionAdapter<Object> {
    public final int kind;

    public BackupInsertAdapter(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    protected String createQuery() {
        if (kind == 0) {
            return "INSERT OR REPLACE INTO `BackupEntity` (`uri`,`package`,`label`,`version_name`,`version_code`,"
                    + "`export_timestamp`,`icon_file`,`content_hash`,`storage_id`,`flags`) VALUES (?,?,?,?,?,?,?,?,?,?)";
        }
        return "INSERT OR REPLACE INTO `BackupComponentEntity` (`backup_uri`,`type`,`size`) VALUES (?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Object value) {
        // Placeholder indexes are 1-based and follow the column order in createQuery, so adding a
        // column means changing both methods together.
        if (kind == 0) {
            BackupEntity entity = (BackupEntity) value;
            bindString(statement, 1, entity.uri);
            bindString(statement, 2, entity.packageName);
            bindString(statement, 3, entity.label);
            bindString(statement, 4, entity.versionName);
            statement.bindLong(5, entity.versionCode);
            statement.bindLong(6, entity.exportTimestamp);
            bindString(statement, 7, entity.iconFile);
            bindString(statement, 8, entity.contentHash);
            bindString(statement, 9, entity.storageId);
            statement.bindLong(10, entity.flags);
        } else {
            BackupComponentEntity component = (BackupComponentEntity) value;
            bindString(statement, 1, component.backupUri);
            bindString(statement, 2, component.type);
            statement.bindLong(3, component.size);
        }
    }

    /**
     * SupportSQLiteStatement.bindString does not accept null, so a null field is written as SQL
     * NULL through bindNull.
     */
    private static void bindString(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
