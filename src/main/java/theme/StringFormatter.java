package theme;

/**
 * The theme modes 1..5 (the rows of the theme list) and their stored "newtheme" strings.
 */
public final class StringFormatter {
    private static final String[] THEMES = {"auto", "day", "night", "seasonal", "dynamic"};

    private StringFormatter() {
    }

    /** Unknown or missing strings give 1, "auto". */
    public static int parseTheme(String value) {
        for (int i = 0; i < THEMES.length; i++) {
            if (THEMES[i].equals(value)) return i + 1;
        }
        return 1;
    }

    /** Modes outside 1..5 are stored as "auto". */
    public static String formatTheme(int theme) {
        return theme >= 1 && theme <= THEMES.length ? THEMES[theme - 1] : THEMES[0];
    }
}
