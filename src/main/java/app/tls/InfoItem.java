package app.tls;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;

/** State of one ADB connection, shared by the frame reader (TaskRunnable kind 8) and writers. */
public final class InfoItem {
    public Thread thread;
    public Socket plainSocket;
    public InputStream plainInput;
    public OutputStream output;
    public InputStream secureInput;
    public boolean secure;
    public String host;
    public int port;
    public int peerVersion;
    /** The peer's maximum payload size, from its CNXN. */
    public int peerId;
    public final ConcurrentHashMap<Integer, AppDetailsAdapter> channels = new ConcurrentHashMap<>();
    public volatile boolean ready;
    public volatile boolean open;
    public boolean keyExchanged;
    public boolean keyRequested;
    public boolean keyRejected;
    public KeyMaterial keyPair;
    /** Name sent after the public key when the peer asks for it. */
    public String nonce;
    public volatile Exception lastError;

    /** Frames go out whole, so writers on several channels never interleave. */
    public final synchronized void sendFrame(byte[] frame) throws IOException {
        output.write(frame);
        output.flush();
    }
}
