/*
 * Declares a byte sink that takes byteCount bytes from a Buffer and supports flush, a timeout and
 * close.
 */
package io;

import java.io.Closeable;
import java.io.Flushable;

import okio.Buffer;
import okio.Timeout;

/**
 * Receives a stream of bytes.
 */
public interface Sink extends Closeable, Flushable {

    void write (long byteCount, Buffer source);

    void flush ();

    Timeout timeout ();

    @Override
    void close();
}
