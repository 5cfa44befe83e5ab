package app.room.invalidation;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Abstract base that is both a SupportSQLiteOpenHelper and a SessionProvider, adding no members.
 */
public abstract class ProviderSupport implements SupportSQLiteOpenHelper, SessionProvider {}
