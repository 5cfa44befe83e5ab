package util;

/**
 * Helpers for the app's numbered enums, whose values count from 1: the values of an enum with n
 * constants, and a value's position in its list.
 */
public final class StorageModeResolver {
    private StorageModeResolver() {
    }

    /** The values 1 to n of an enum with n constants, in order. */
    public static int[] getOptions(int n) {
        int[] values = new int[n];
        for (int i = 0; i < n; i++) values[i] = i + 1;
        return values;
    }

    /** The themes 1 to n, each drawn as its own icon. */
    public static int[] getThemeIcons(int n) {
        return getOptions(n);
    }

    /** The position of a value in its enum's list, for example a theme's row. */
    public static int ordinalOf(int value) {
        return value - 1;
    }

    public static int toIndex(int value) {
        return ordinalOf(value);
    }

    /** A builder that starts with text followed by separator. */
    public static StringBuilder builder(String text, String separator) {
        return new StringBuilder(text).append(separator);
    }

    /** The microG status (1 = ready, 2 = missing, 3 = too old, else no API) as 0 to 3. */
    public static int resolve(int status) {
        return ordinalOf(status);
    }
}
