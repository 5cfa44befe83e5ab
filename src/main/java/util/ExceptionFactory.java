package util;

/**
 * Small string and exception helpers.
 */
public final class ExceptionFactory {
    private ExceptionFactory() {
    }

    public static String concat(String a, String b) {
        return a + b;
    }
}
