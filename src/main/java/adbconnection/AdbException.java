package adbconnection;

import java.io.IOException;

/** The ADB daemon refused the connection or broke the protocol. */
public class AdbException extends IOException {
    public AdbException(String message) {
        super(message);
    }

    public AdbException(String message, Throwable cause) {
        super(message, cause);
    }
}
