package strings;

/** String helpers shared by several screens. */
public final class StringFormatter {
    private StringFormatter() {
    }

    /** Joins the string forms of the parts, null as "null". */
    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /** A builder that already holds the parts, for appending more. */
    public static StringBuilder builderOf(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
