package adbconnection;

import android.content.Context;
import android.net.nsd.NsdManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;


import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tls.Certificate;
import org.bouncycastle.tls.CertificateEntry;
import org.bouncycastle.tls.CertificateRequest;
import org.bouncycastle.tls.DefaultTlsClient;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.tls.TlsAuthentication;
import org.bouncycastle.tls.TlsClientProtocol;
import org.bouncycastle.tls.TlsCredentials;
import org.bouncycastle.tls.TlsServerCertificate;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.impl.jcajce.JcaDefaultTlsCredentialedSigner;
import org.bouncycastle.tls.crypto.impl.jcajce.JcaTlsCrypto;
import org.bouncycastle.tls.crypto.impl.jcajce.JcaTlsCryptoProvider;

import app.tls.AdbCrypto;
import app.tls.AppDetailsAdapter;
import app.tls.InfoItem;
import app.tls.InstallSession;
import app.tls.KeyMaterial;
import app.tv.server.TaskRunnable;

import nsd.NsdServiceDiscovery;

/**
 * Client side of ADB over TLS: pairing with a code (SPAKE2 inside TLS), then connections to the
 * daemon found over DNS-SD and streams on them. The subclass supplies the key material.
 */
public abstract class AdbConnectionBase extends KeyMaterial {
    public static final int CNXN = 0x4e584e43;
    public static final int OPEN = 0x4e45504f;
    public static final int VERSION = 0x01000001;
    /** The name that follows this app's public key when adbd is given it. */
    public static final String KEY_NAME = "tapk@wireless-adb";

    public String host;
    public int apiLevel;
    public long timeout;
    public TimeUnit timeoutUnit;
    public boolean configured;
    public volatile InfoItem connection;
    private final AtomicInteger lastLocalId = new AtomicInteger();

    public boolean isConnected() {
        InfoItem item = connection;
        return item != null && item.ready && item.open;
    }

    /** Stops the frame reader and closes the socket; its streams are closed by the reader. */
    public void disconnect() throws IOException {
        InfoItem item = connection;
        connection = null;
        if (item == null) {
            return;
        }
        item.open = false;
        if (item.thread != null) {
            item.thread.interrupt();
        }
        item.plainSocket.close();
    }

    /**
     * Finds adbd's TLS connect service over DNS-SD, sends CNXN and waits until the frame reader
     * has gone through STLS and the daemon's CNXN. A refused TLS handshake means this key is not
     * paired.
     */
    public boolean connect(Context context) throws IOException, InterruptedException {
        InetAddress[] address = new InetAddress[1];
        int[] port = new int[1];
        CountDownLatch resolved = new CountDownLatch(1);
        NsdServiceDiscovery discovery = new NsdServiceDiscovery(context, "adb-tls-connect", (found, foundPort) -> {
            address[0] = found;
            port[0] = foundPort;
            resolved.countDown();
        });
        discovery.started = true;
        discovery.nsdManager.discoverServices(discovery.serviceType, NsdManager.PROTOCOL_DNS_SD, discovery.discoveryListener);
        try {
            if (!resolved.await(timeout, timeoutUnit)) {
                throw new IOException("Wireless debugging was not found on this device");
            }
        } finally {
            discovery.stop();
        }
        host = address[0].getHostAddress();
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(address[0], port[0]), (int) timeoutUnit.toMillis(timeout));
        socket.setTcpNoDelay(true);
        InfoItem item = new InfoItem();
        item.plainSocket = socket;
        item.plainInput = socket.getInputStream();
        item.output = socket.getOutputStream();
        item.host = host;
        item.port = port[0];
        item.keyPair = this;
        item.nonce = KEY_NAME;
        item.open = true;
        connection = item;
        item.sendFrame(InstallSession.frame(CNXN, VERSION, 1 << 20,
                "host::features=shell_v2,cmd\u0000".getBytes(StandardCharsets.UTF_8)));
        item.thread = new Thread(new TaskRunnable(8, item), "WirelessAdb reader");
        item.thread.setDaemon(true);
        item.thread.start();
        long deadline = System.currentTimeMillis() + timeoutUnit.toMillis(timeout);
        synchronized (item) {
            long left;
            while (!item.ready && item.open && (left = deadline - System.currentTimeMillis()) > 0) {
                item.wait(left);
            }
        }
        if (item.ready) {
            return true;
        }
        Exception error = item.lastError;
        disconnect();
        if (error instanceof SSLException || item.keyRejected) {
            throw new AdbAuthException("Wireless debugging did not accept this device's key", error);
        }
        throw new AdbException("Wireless debugging did not answer", error);
    }

    /** Opens a stream to a service such as "shell,v2,raw:echo" and waits for the daemon's OKAY. */
    public AppDetailsAdapter open(String destination) throws IOException, InterruptedException {
        InfoItem item = connection;
        if (item == null || !item.ready) {
            throw new AdbException("Not connected");
        }
        AppDetailsAdapter stream = new AppDetailsAdapter(item, lastLocalId.incrementAndGet());
        item.channels.put(stream.localId, stream);
        item.sendFrame(InstallSession.frame(OPEN, stream.localId, 0,
                (destination + "\u0000").getBytes(StandardCharsets.UTF_8)));
        long deadline = System.currentTimeMillis() + timeoutUnit.toMillis(timeout);
        synchronized (stream) {
            long left;
            while (!stream.ready.get() && !stream.isClosed() && (left = deadline - System.currentTimeMillis()) > 0) {
                stream.wait(left);
            }
            if (stream.ready.get()) {
                return stream;
            }
        }
        item.channels.remove(stream.localId);
        throw new AdbException("The daemon refused " + destination);
    }

    /**
     * Pairs with adbd's pairing service: TLS 1.3 with this app's certificate, then SPAKE2 over
     * the code and the TLS exporter's bytes, then the public keys sealed with AES-128-GCM under a
     * key derived from SPAKE2. A wrong code gives the two sides different keys, so the daemon
     * cannot open this side's message and closes the connection. BouncyCastle's TLS is used here
     * because it exports keying material.
     */
    public void startPairing(int port, String host, String code) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), (int) timeoutUnit.toMillis(timeout));
            socket.setSoTimeout((int) timeoutUnit.toMillis(timeout));
            JcaTlsCrypto crypto = new JcaTlsCryptoProvider().setProvider(new BouncyCastleProvider())
                    .create(new SecureRandom());
            TlsClientProtocol protocol = new TlsClientProtocol(socket.getInputStream(), socket.getOutputStream());
            PairingClient client = new PairingClient(crypto);
            protocol.connect(client);
            byte[] exported = client.exported;
            DataInputStream input = new DataInputStream(protocol.getInputStream());
            DataOutputStream output = new DataOutputStream(protocol.getOutputStream());
            PairingAuth pairing = new PairingAuth(true, code, exported);
            PairingAuth.writePacket(output, PairingAuth.SPAKE2_MSG, pairing.message);
            pairing.finish(PairingAuth.readPacket(input, PairingAuth.SPAKE2_MSG));
            byte[] peerInfo = new byte[PairingAuth.PEER_INFO_SIZE];
            byte[] key = AdbCrypto.encryptPublicKey((RSAPublicKey) certificate.getPublicKey(), KEY_NAME);
            System.arraycopy(key, 0, peerInfo, 1, Math.min(key.length, peerInfo.length - 1));
            PairingAuth.writePacket(output, PairingAuth.PEER_INFO, pairing.encrypt(peerInfo));
            byte[] theirs = PairingAuth.readPacket(input, PairingAuth.PEER_INFO);
            if (pairing.decrypt(theirs).length != PairingAuth.PEER_INFO_SIZE) {
                throw new AdbException("Malformed pairing reply");
            }
            protocol.close();
        } catch (Exception e) {
            throw sneakyThrow(new AdbAuthException("Pairing failed", e));
        }
    }

    /** TLS 1.3 client for pairing: shows this app's certificate and takes adbd's self-signed one. */
    private final class PairingClient extends DefaultTlsClient {
        byte[] exported;

        PairingClient(JcaTlsCrypto crypto) {
            super(crypto);
        }

        /** BouncyCastle exports keying material only while the handshake completes. */
        @Override
        public void notifyHandshakeComplete() throws IOException {
            super.notifyHandshakeComplete();
            exported = context.exportKeyingMaterial(PairingAuth.EXPORT_LABEL, null, 64);
        }

        @Override
        protected ProtocolVersion[] getSupportedVersions() {
            return ProtocolVersion.TLSv13.only();
        }

        @Override
        public TlsAuthentication getAuthentication() {
            return new TlsAuthentication() {
                @Override
                public void notifyServerCertificate(TlsServerCertificate serverCertificate) {
                }

                @Override
                public TlsCredentials getClientCredentials(CertificateRequest request) throws IOException {
                    JcaTlsCrypto crypto = (JcaTlsCrypto) getCrypto();
                    TlsCertificate own;
                    try {
                        own = crypto.createCertificate(certificate.getEncoded());
                    } catch (GeneralSecurityException e) {
                        throw new IOException(e);
                    }
                    return new JcaDefaultTlsCredentialedSigner(new TlsCryptoParameters(context), crypto, privateKey,
                            new Certificate(request.getCertificateRequestContext(), new CertificateEntry[]{new CertificateEntry(own, null)}),
                            SignatureAndHashAlgorithm.rsa_pss_rsae_sha256);
                }
            };
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
