package app.updates;

/**
 * Sort orders of the update list. The ordinal is stored in the update_filter prefs, so the order
 * of the constants matches the options of the sort filter.
 */
public enum SortOrder {
    DEFAULT,
    NAME,
    PACKAGE,
    VERSION_CODE_DELTA
}
