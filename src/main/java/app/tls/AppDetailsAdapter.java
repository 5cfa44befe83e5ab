package app.tls;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One ADB stream. The frame reader feeds it WRTE payloads and OKAY acknowledgements; writers send
 * one WRTE at a time and wait for the peer's OKAY before the next. Readers wait on the queue, not
 * on this object, so the reader's notify() for an OKAY always reaches a writer.
 */
public final class AppDetailsAdapter {
    public final InfoItem owner;
    public final int localId;
    public volatile int remoteId;
    /** Set by each OKAY: the peer is ready for the next WRTE. */
    public final AtomicBoolean ready = new AtomicBoolean();
    private static final byte[] END = new byte[0];
    private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
    private boolean closed;

    public AppDetailsAdapter(InfoItem owner, int localId) {
        this.owner = owner;
        this.localId = localId;
    }

    public final void writeData(byte[] data) {
        received.add(data);
    }

    /** Marks the stream closed; remote is true when the peer closed it. */
    public final synchronized void closeChannel(boolean remote) {
        closed = true;
        ready.set(false);
        received.add(END);
        notifyAll();
    }

    public final synchronized boolean isClosed() {
        return closed;
    }

    /** Sends data in WRTE frames no larger than the peer's maximum payload. */
    public final void write(byte[] data, int offset, int length) throws IOException {
        int max = Math.max(owner.peerId, 4096);
        while (length > 0) {
            int chunk = Math.min(length, max);
            byte[] part = new byte[chunk];
            System.arraycopy(data, offset, part, 0, chunk);
            synchronized (this) {
                while (!ready.get() && !closed) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new IOException("Interrupted while writing to the ADB stream");
                    }
                }
                if (closed) {
                    throw new IOException("ADB stream closed");
                }
                ready.set(false);
            }
            owner.sendFrame(InstallSession.frame(0x45545257, localId, remoteId, part));
            offset += chunk;
            length -= chunk;
        }
    }

    /** What the peer writes to this stream. */
    public final InputStream output() {
        return new InputStream() {
            private byte[] current;
            private int position;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                try {
                    while (current == null || position >= current.length) {
                        current = received.take();
                        position = 0;
                        if (current == END) {
                            received.add(END);
                            return -1;
                        }
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException("Interrupted while reading the ADB stream");
                }
                int count = Math.min(length, current.length - position);
                System.arraycopy(current, position, buffer, offset, count);
                position += count;
                return count;
            }
        };
    }

    /** Closes the stream locally and tells the peer, unless it is closed already. */
    public final void close() throws IOException {
        boolean wasClosed;
        synchronized (this) {
            wasClosed = closed;
            closeChannel(false);
        }
        owner.channels.remove(localId);
        if (!wasClosed && owner.open) {
            owner.sendFrame(InstallSession.frame(0x45534c43, localId, remoteId, null));
        }
    }
}
