package app.tls;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** One ADB message as read off the wire: command, both arguments and the payload. */
public final class InstallJob {
    public int type;
    public int value;
    public int channel;
    public byte[] payload;

    /**
     * Reads the 24-byte little-endian header (command, arg0, arg1, length, checksum, magic) and
     * the payload. Peers older than 0x01000001 still send a byte-sum checksum, which is checked.
     */
    public static InstallJob read(InputStream in, int version, int maxData) throws IOException {
        DataInputStream input = new DataInputStream(in);
        byte[] header = new byte[24];
        input.readFully(header);
        ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        InstallJob job = new InstallJob();
        job.type = buffer.getInt();
        job.value = buffer.getInt();
        job.channel = buffer.getInt();
        int length = buffer.getInt();
        int checksum = buffer.getInt();
        if (buffer.getInt() != ~job.type) {
            throw new IOException("Bad ADB message magic");
        }
        // Before CNXN arrives maxData is 0, and the CNXN payload may be as large as 1 MiB.
        if (length < 0 || length > Math.max(maxData, 1 << 20)) {
            throw new IOException("ADB message too long: " + length);
        }
        job.payload = new byte[length];
        input.readFully(job.payload);
        if (version != 0 && version < 0x01000001 && InstallSession.checksum(job.payload) != checksum) {
            throw new IOException("Bad ADB message checksum");
        }
        return job;
    }
}
