/*
 * Checks once, when the class loads, whether java.sql.Date exists at runtime. It then sets the
 * flag and the three factory fields together: all three factories are set when the flag is true,
 * and all are null when it is false.
 */
package sql;

public abstract class SqlTypes {
    public static final boolean SQL_TYPES_SUPPORTED;

    public static SqlDateTypeAdapter.SqlDateFactory DATE_FACTORY;
    public static SqlTimeTypeAdapter.SqlTimeFactory TIME_FACTORY;
    public static SqlTimestampTypeFactory TIMESTAMP_FACTORY;

    static {
        boolean sqlTypesSupport;
        try {
            // Class.forName throws ClassNotFoundException when the class is absent, which selects
            // the unsupported branch.
            Class.forName("java.sql.Date");
            sqlTypesSupport = true;
        } catch (ClassNotFoundException e) {
            sqlTypesSupport = false;
        }

        SQL_TYPES_SUPPORTED = sqlTypesSupport;

        if (sqlTypesSupport) {
            DATE_FACTORY = SqlDateTypeAdapter.FACTORY;
            TIME_FACTORY = SqlTimeTypeAdapter.FACTORY;
            TIMESTAMP_FACTORY = SqlTimestampTypeAdapter.FACTORY;
        } else {
            DATE_FACTORY = null;
            TIME_FACTORY = null;
            TIMESTAMP_FACTORY = null;
        }
    }
}
