package ru.jalvatra.tapk.utils;

/**
 * Helpers of the older update check.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The Russian plural form for a count: one (1, 21, ...), few (2-4, 22-24, ...) or many (0,
     * 5-20, 25-30, ...). The teens 11-14 always take the many form.
     */
    public static String fixNumerical(int count, String one, String few, String many) {
        if (count % 100 / 10 == 1)
            return many;
        switch (count % 10) {
            case 1:
                return one;
            case 2:
            case 3:
            case 4:
                return few;
            default:
                return many;
        }
    }
}
