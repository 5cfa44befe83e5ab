package app.wireless;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;

/**
 * Feeds a shell-v2 stream's standard input: the data as stdin packets (id 0), then close-stdin
 * (id 4), so that the command sees the end of its input.
 */
public final class StdinWriter implements Callable<Object> {
    public static final int STDIN = 0;
    public static final int CLOSE_STDIN = 4;
    public final OutputStream target;
    public final InputStream source;

    public StdinWriter(OutputStream target, InputStream source) {
        this.target = target;
        this.source = source;
    }

    @Override
    public final Object call() throws IOException {
        if (source != null) {
            byte[] buffer = new byte[64 * 1024];
            int count;
            while ((count = source.read(buffer)) > 0) {
                writePacket(STDIN, buffer, count);
            }
        }
        writePacket(CLOSE_STDIN, new byte[0], 0);
        return null;
    }

    /** Packet: id byte, little-endian length, data. */
    private void writePacket(int id, byte[] data, int length) throws IOException {
        byte[] packet = new byte[5 + length];
        packet[0] = (byte) id;
        ByteBuffer.wrap(packet, 1, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(length);
        System.arraycopy(data, 0, packet, 5, length);
        target.write(packet);
        target.flush();
    }
}
