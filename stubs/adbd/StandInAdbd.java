// Stand-in for the phone's adbd and its wireless-debugging services, for tests and runs on a
// machine with no phone. On 127.0.0.1 it serves a pairing port (TLS, then ADB's SPAKE2 exchange
// with the code it is given; it remembers the key that the client sends) and a connect port (CNXN,
// STLS, then TLS that accepts only paired keys) with the "shell,v2" service, which runs each
// command with sh, so that `pm` is the step-4 pm stand-in found on the PATH that is passed in.
package adbd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jsse.provider.BouncyCastleJsseProvider;
import org.bouncycastle.tls.CertificateEntry;
import org.bouncycastle.tls.CertificateRequest;
import org.bouncycastle.tls.DefaultTlsServer;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.tls.TlsCredentials;
import org.bouncycastle.tls.TlsServerProtocol;
import org.bouncycastle.tls.TlsUtils;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.impl.jcajce.JcaDefaultTlsCredentialedSigner;
import org.bouncycastle.tls.crypto.impl.jcajce.JcaTlsCrypto;
import org.bouncycastle.tls.crypto.impl.jcajce.JcaTlsCryptoProvider;

import adbconnection.PairingAuth;
import app.tls.InstallJob;
import app.tls.InstallSession;

public final class StandInAdbd implements Closeable {
    private static final int OKAY = 0x59414b4f, WRTE = 0x45545257, CLSE = 0x45534c43, STLS = 0x534c5453;

    public final String code;
    public final File binDir;
    public final ServerSocket pairingServer;
    public final ServerSocket connectServer;
    /** Moduli of the RSA keys that paired. */
    public final Set<BigInteger> pairedKeys = ConcurrentHashMap.newKeySet();
    private final KeyPair keyPair;
    private final X509Certificate certificate;
    private final SSLContext connectContext;

    /** binDir holds the pm stand-in; null runs commands on the plain PATH. */
    public StandInAdbd(String code, File binDir) throws Exception {
        this.code = code;
        this.binDir = binDir;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        certificate = selfSigned(keyPair);
        KeyManager[] keys = {new X509ExtendedKeyManager() {
            @Override
            public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
                return "RSA".equals(keyType) ? "adbd" : null;
            }

            @Override
            public X509Certificate[] getCertificateChain(String alias) {
                return new X509Certificate[]{certificate};
            }

            @Override
            public PrivateKey getPrivateKey(String alias) {
                return keyPair.getPrivate();
            }

            @Override
            public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
                return null;
            }

            @Override
            public String[] getClientAliases(String keyType, Principal[] issuers) {
                return null;
            }

            @Override
            public String[] getServerAliases(String keyType, Principal[] issuers) {
                return new String[]{"adbd"};
            }
        }};
        // BouncyCastle's JCA provider, so that the TLS 1.3 server offers RSA keys.
        connectContext = SSLContext.getInstance("TLSv1.3", new BouncyCastleJsseProvider(new BouncyCastleProvider()));
        connectContext.init(keys, new TrustManager[]{new Trust()}, new SecureRandom());
        pairingServer = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        connectServer = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        acceptLoop(pairingServer, true);
        acceptLoop(connectServer, false);
    }

    @Override
    public void close() throws IOException {
        pairingServer.close();
        connectServer.close();
    }

    private void acceptLoop(ServerSocket server, boolean pairing) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> {
                        try (Socket s = socket) {
                            if (pairing) {
                                pair(s);
                            } else {
                                serve(s);
                            }
                        } catch (Exception ignored) {
                            // a failed client is dropped, as adbd drops it
                        }
                    });
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "adbd " + (pairing ? "pairing" : "connect"));
        thread.setDaemon(true);
        thread.start();
    }

    private SSLSocket upgrade(Socket plain) throws IOException {
        SSLSocket tls = (SSLSocket) connectContext.getSocketFactory().createSocket(plain, "127.0.0.1", plain.getPort(), true);
        tls.setUseClientMode(false);
        tls.setNeedClientAuth(true);
        tls.startHandshake();
        return tls;
    }

    private void pair(Socket plain) throws Exception {
        TlsServerProtocol tls = new TlsServerProtocol(plain.getInputStream(), plain.getOutputStream());
        PairingServer server = new PairingServer();
        tls.accept(server);
        byte[] exported = server.exported;
        DataInputStream in = new DataInputStream(tls.getInputStream());
        DataOutputStream out = new DataOutputStream(tls.getOutputStream());
        PairingAuth pairing = new PairingAuth(false, code, exported);
        byte[] theirs = PairingAuth.readPacket(in, PairingAuth.SPAKE2_MSG);
        PairingAuth.writePacket(out, PairingAuth.SPAKE2_MSG, pairing.message);
        pairing.finish(theirs);
        // With a wrong code the keys differ and this throws, which closes the connection.
        byte[] peerInfo = pairing.decrypt(PairingAuth.readPacket(in, PairingAuth.PEER_INFO));
        String key = new String(peerInfo, 1, peerInfo.length - 1, StandardCharsets.UTF_8);
        pairedKeys.add(modulus(key.substring(0, key.indexOf(' '))));
        byte[] reply = new byte[PairingAuth.PEER_INFO_SIZE];
        reply[0] = 1;
        byte[] guid = "adb-standin-guid".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(guid, 0, reply, 1, guid.length);
        PairingAuth.writePacket(out, PairingAuth.PEER_INFO, pairing.encrypt(reply));
        tls.close();
    }

    /** TLS 1.3 server of the pairing port; it asks for the client's certificate and takes any. */
    private final class PairingServer extends DefaultTlsServer {
        byte[] exported;

        PairingServer() {
            super(new JcaTlsCryptoProvider().setProvider(new BouncyCastleProvider()).create(new SecureRandom()));
        }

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
        public CertificateRequest getCertificateRequest() throws IOException {
            return new CertificateRequest(TlsUtils.EMPTY_BYTES, TlsUtils.getDefaultSupportedSignatureAlgorithms(context), null, null);
        }

        @Override
        public void notifyClientCertificate(org.bouncycastle.tls.Certificate clientCertificate) {
        }

        @Override
        public TlsCredentials getCredentials() throws IOException {
            JcaTlsCrypto crypto = (JcaTlsCrypto) getCrypto();
            try {
                TlsCertificate own = crypto.createCertificate(certificate.getEncoded());
                return new JcaDefaultTlsCredentialedSigner(new TlsCryptoParameters(context), crypto, keyPair.getPrivate(),
                        new org.bouncycastle.tls.Certificate(TlsUtils.EMPTY_BYTES, new CertificateEntry[]{new CertificateEntry(own, null)}),
                        SignatureAndHashAlgorithm.rsa_pss_rsae_sha256);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
    }

    /** The modulus in ADB's base64 RSA key struct: word count, n0inv, then n's words. */
    private static BigInteger modulus(String base64) {
        ByteBuffer buffer = ByteBuffer.wrap(Base64.getDecoder().decode(base64)).order(ByteOrder.LITTLE_ENDIAN);
        int words = buffer.getInt();
        buffer.getInt();
        BigInteger n = BigInteger.ZERO;
        for (int i = 0; i < words; i++) {
            n = n.or(BigInteger.valueOf(buffer.getInt() & 0xffffffffL).shiftLeft(32 * i));
        }
        return n;
    }

    private void serve(Socket plain) throws Exception {
        InstallJob hello = InstallJob.read(plain.getInputStream(), 0, 0);
        if (hello.type != 0x4e584e43) {
            return;
        }
        OutputStream plainOut = plain.getOutputStream();
        plainOut.write(InstallSession.frame(STLS, 0x01000000, 0, null));
        if (InstallJob.read(plain.getInputStream(), 0, 0).type != STLS) {
            return;
        }
        SSLSocket tls = upgrade(plain);
        InputStream in = tls.getInputStream();
        OutputStream out = tls.getOutputStream();
        send(out, InstallSession.frame(0x4e584e43, 0x01000001, 1 << 20,
                "device::ro.product.name=standin;features=shell_v2,cmd\u0000".getBytes(StandardCharsets.UTF_8)));
        Map<Integer, Shell> shells = new HashMap<>();
        int lastId = 0;
        while (true) {
            InstallJob job = InstallJob.read(in, 0x01000001, 1 << 20);
            if (job.type == 0x4e45504f) {
                String destination = new String(job.payload, StandardCharsets.UTF_8).replace("\u0000", "");
                if (!destination.startsWith("shell,v2,raw:")) {
                    send(out, InstallSession.frame(CLSE, 0, job.value, null));
                    continue;
                }
                Shell shell = new Shell(++lastId, job.value, destination.substring("shell,v2,raw:".length()), out);
                shells.put(shell.id, shell);
                send(out, InstallSession.frame(OKAY, shell.id, shell.remoteId, null));
            } else if (job.type == WRTE) {
                Shell shell = shells.get(job.channel);
                if (shell != null) {
                    send(out, InstallSession.frame(OKAY, shell.id, shell.remoteId, null));
                    shell.feed(job.payload);
                }
            } else if (job.type == CLSE) {
                shells.remove(job.channel);
            }
        }
    }

    private static void send(OutputStream out, byte[] frame) throws IOException {
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    /** One shell-v2 stream: stdin packets are gathered until close-stdin, then sh runs the line. */
    private final class Shell {
        final int id;
        final int remoteId;
        final String command;
        final OutputStream out;
        final ByteArrayOutputStream packets = new ByteArrayOutputStream();
        final ByteArrayOutputStream stdin = new ByteArrayOutputStream();

        Shell(int id, int remoteId, String command, OutputStream out) {
            this.id = id;
            this.remoteId = remoteId;
            this.command = command;
            this.out = out;
        }

        void feed(byte[] data) throws IOException {
            packets.write(data);
            byte[] all = packets.toByteArray();
            int offset = 0;
            while (all.length - offset >= 5) {
                int length = ByteBuffer.wrap(all, offset + 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if (all.length - offset - 5 < length) {
                    break;
                }
                int kind = all[offset];
                if (kind == 0) {
                    stdin.write(all, offset + 5, length);
                } else if (kind == 4) {
                    Thread runner = new Thread(this::run, "adbd shell");
                    runner.setDaemon(true);
                    runner.start();
                }
                offset += 5 + length;
            }
            packets.reset();
            packets.write(all, offset, all.length - offset);
        }

        void run() {
            try {
                ProcessBuilder builder = new ProcessBuilder("sh", "-c", command);
                if (binDir != null) {
                    builder.environment().put("PATH", binDir.getAbsolutePath() + File.pathSeparator
                            + builder.environment().get("PATH"));
                }
                Process process = builder.start();
                try (OutputStream input = process.getOutputStream()) {
                    new ByteArrayInputStream(stdin.toByteArray()).transferTo(input);
                }
                byte[] stdout = process.getInputStream().readAllBytes();
                byte[] stderr = process.getErrorStream().readAllBytes();
                int exit = process.waitFor();
                List<byte[]> replies = new ArrayList<>();
                replies.add(packet(1, stdout));
                replies.add(packet(2, stderr));
                replies.add(packet(3, new byte[]{(byte) exit}));
                for (byte[] reply : replies) {
                    send(out, InstallSession.frame(WRTE, id, remoteId, reply));
                }
                send(out, InstallSession.frame(CLSE, id, remoteId, null));
            } catch (Exception ignored) {
                // the client gives up on the stream by its own timeout
            }
        }

        byte[] packet(int kind, byte[] data) {
            return ByteBuffer.allocate(5 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                    .put((byte) kind).putInt(data.length).put(data).array();
        }
    }

    /** The connect port accepts only keys that paired. */
    private final class Trust implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (!pairedKeys.contains(((RSAPublicKey) chain[0].getPublicKey()).getModulus())) {
                throw new CertificateException("Key is not paired");
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    private static X509Certificate selfSigned(KeyPair keyPair) throws Exception {
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        X500Name name = new X500Name("CN=adbd");
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        tbs.setSerialNumber(new ASN1Integer(1));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 86400000L)));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 86400000L)));
        tbs.setSignature(algorithm);
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
        TBSCertificate certificate = tbs.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(certificate.getEncoded(ASN1Encoding.DER));
        ASN1EncodableVector parts = new ASN1EncodableVector();
        parts.add(certificate);
        parts.add(algorithm);
        parts.add(new DERBitString(signature.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(new DERSequence(parts).getEncoded(ASN1Encoding.DER)));
    }
}
