/*
 * Serializes ADB messages into byte frames with the same header layout that InstallJob.read
 * parses.
 */
package app.tls;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Builds ADB messages. */
public final class InstallSession {

    /**
     * A 3-byte payload gives a 27-byte frame. A null payload gives a bare 24-byte header whose
     * length and checksum are both 0.
     */
    public static byte[] frame(int command, int arg0, int arg1, byte[] data) {
        int length = data == null ? 0 : data.length;
        ByteBuffer buffer = ByteBuffer.allocate(24 + length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(command).putInt(arg0).putInt(arg1).putInt(length)
                .putInt(data == null ? 0 : checksum(data)).putInt(~command);
        if (data != null) {
            buffer.put(data);
        }
        return buffer.array();
    }

    /** ADB's checksum is the plain sum of the payload's unsigned bytes. */
    public static int checksum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            // Masking keeps bytes above 0x7f positive, so 0xff adds 255, not -1.
            sum += b & 0xff;
        }
        return sum;
    }
}
