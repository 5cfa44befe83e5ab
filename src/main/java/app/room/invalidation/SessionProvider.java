package app.room.invalidation;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Supplies the SupportSQLiteOpenHelper that an implementing class works against.
 */
public interface SessionProvider {
  SupportSQLiteOpenHelper getSession();
}
