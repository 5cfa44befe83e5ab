// Smallest declaration of a library internal (okio's internal isAndroidGetsocknameError test) that
// the merged library code in io.SocketTimeout calls; nothing in the app uses that class.
package platform;

public final class Errors {
    private Errors() {
    }

    /** Whether e is the AssertionError that some Android versions raise when getsockname fails. */
    public static boolean isAndroidSocketError(AssertionError e) {
        return e.getCause() != null && e.getMessage() != null && e.getMessage().contains("getsockname failed");
    }
}
