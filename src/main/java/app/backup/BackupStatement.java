package app.backup;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Kind 0 deletes a backup row, kinds 1 and 2 clear or set flag bits of one (the mask is bound
 * first, then the uri), kind 3 deletes a backup's component rows.
 */
public final class BackupStatement extends SharedSQLiteStatement {
    public final int kind;

    public BackupStatement(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    protected String createQuery() {
        switch (kind) {
            case 0:
                return "DELETE FROM BackupEntity WHERE uri = ?";
            case 1:
                return "UPDATE BackupEntity SET flags = flags & ? WHERE uri = ?";
            case 2:
                return "UPDATE BackupEntity SET flags = flags | ? WHERE uri = ?";
            default:
                return "DELETE FROM BackupComponentEntity WHERE backup_uri = ?";
        }
    }
}
