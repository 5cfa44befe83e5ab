package callbacks;

/** Why a file could not be read for the install sheet. */
public final class Callback {
    public final String message;
    public final Throwable error;

    public Callback(String message, Throwable error) {
        this.message = message;
        this.error = error;
    }
}
