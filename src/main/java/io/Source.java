package io;

import java.io.Closeable;

import okio.Buffer;
import okio.Timeout;

/**
 * Supplies a stream of bytes.
 */
public interface Source extends Closeable {

    /**
     * Moves up to byteCount bytes into sink. The count comes before the buffer.
     */
    long read (long byteCount, Buffer sink);

    Timeout timeout ();
}
