/*
 * Declares a byte writer over Sink and WritableByteChannel whose write methods return the sink
 * itself, so calls can be chained before flush.
 */
package io;

import java.nio.channels.WritableByteChannel;

import okio.ByteString;

public interface BufferedSink extends Sink, WritableByteChannel {
    BufferedSink write (ByteString byteString);

    BufferedSink write (byte[] source);

    BufferedSink writeUtf8 (String string);

    BufferedSink writeByte (int b);

    BufferedSink writeShort (int s);

    BufferedSink writeInt (int i);

    BufferedSink a (long l);

    void flush ();
}
