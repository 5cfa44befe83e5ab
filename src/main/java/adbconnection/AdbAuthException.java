package adbconnection;

import java.io.IOException;

/** The ADB daemon did not accept this app's key: it was never paired or the pairing was revoked. */
public class AdbAuthException extends IOException {
    public AdbAuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
