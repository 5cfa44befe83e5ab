/*
 * Ties an async timeout to one socket. When the timeout fires, timedOut closes the socket so that
 * blocked I/O on it stops. newTimeoutException builds the SocketTimeoutException reported for that
 * case.
 */
package io;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

import okio.AsyncTimeout;

import platform.Errors;

public final class SocketTimeout extends AsyncTimeout {
    public final Socket socket;

    public SocketTimeout (Socket socket) {
        this.socket = socket;
    }

    /**
     * The message is always "timeout"; the cause is attached only when one is given.
     */
    public final IOException newTimeoutException (IOException cause) {
        SocketTimeoutException ioe = new SocketTimeoutException("timeout");
        if (cause != null) {
            ioe.initCause(cause);
        }
        return ioe;
    }

    @Override
    public final void timedOut () {
        // A failure to close is logged rather than thrown, since the timeout has already fired.
        try {
            socket.close();
        } catch (Exception e) {
            Logging.logger.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
        } catch (AssertionError e) {
            // Only AssertionErrors that Errors recognises as Android socket errors are logged; any
            // other AssertionError propagates.
            if (Errors.isAndroidSocketError(e)) {
                Logging.logger.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
            } else {
                throw e;
            }
        }
    }
}
