package app.updates;

/**
 * Tri-state filter choice. The ordinal is stored in the update_filter prefs and indexes the
 * "whatever", "yes", "no" options of the filter.
 */
public enum FilterChoice {
    WHATEVER,
    YES,
    NO
}
