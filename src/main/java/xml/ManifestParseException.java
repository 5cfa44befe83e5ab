package xml;

/**
 * A binary manifest that can't be read, or an attribute that can't be coerced.
 */
public class ManifestParseException extends Exception {
    public ManifestParseException(String message) {
        super(message);
    }

    public ManifestParseException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
