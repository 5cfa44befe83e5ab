/*
 * Declares a buffered reader over Source and ReadableByteChannel, offering typed reads, skipping,
 * an InputStream view, and select, which matches the next bytes against an Options list.
 */
package io;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import okio.ByteString;

public interface BufferedSource extends Source, ReadableByteChannel {
    /**
     * Declares EOFException, as do most reads here, so callers must handle a source that ends
     * before the requested bytes arrive.
     */
    void require (long byteCount) throws EOFException;

    byte readByte () throws EOFException;

    short readShort () throws EOFException;

    int readInt () throws EOFException;

    long D () throws EOFException;

    String readString (Charset charset);

    String l () throws EOFException;

    byte[] readByteArray () throws EOFException;

    ByteString readByteString (long byteCount) throws EOFException;

    void skip (long byteCount) throws EOFException;

    InputStream inputStream ();

    /** Returns the index into {@code options} that equals the next bytes in this source, consuming the value. */
    int select (Options options) throws EOFException;

    String u (long byteCount) throws EOFException;
}
