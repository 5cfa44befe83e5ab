package adbconnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.i2p.crypto.eddsa.math.GroupElement;
import net.i2p.crypto.eddsa.spec.EdDSANamedCurveTable;
import net.i2p.crypto.eddsa.spec.EdDSAParameterSpec;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;

/**
 * One side of ADB's pairing exchange: SPAKE2 on the Ed25519 group as BoringSSL runs it, HKDF
 * and AES-128-GCM with a counter nonce per direction. The daemon's side uses the same rules.
 */
public final class PairingAuth {
    public static final String EXPORT_LABEL = "adb-label\u0000";
    public static final int SPAKE2_MSG = 0;
    public static final int PEER_INFO = 1;
    public static final int PEER_INFO_SIZE = 8192;
    private static final byte[] CLIENT_NAME = "adb pair client\u0000".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] SERVER_NAME = "adb pair server\u0000".getBytes(StandardCharsets.US_ASCII);
    /** SPAKE2's M and N: the first valid points hashed from BoringSSL's seeds "(M)" and "(N)". */
    private static final String M = "5ada7e4bf6ddd9adb6626d32131c6b5c51a1e347a3478f53cfcf441b88eed12e";
    private static final String N = "10e3df0ae37d8e7a99b5fe74b44672103dbddcbd06af680d71329a11693bc778";
    private static final BigInteger ORDER = BigInteger.ONE.shiftLeft(252)
            .add(new BigInteger("27742317777372353535851937790883648493"));
    private static final EdDSAParameterSpec ED25519 = EdDSANamedCurveTable.getByName("Ed25519");

    public final byte[] message;
    private final boolean client;
    private final byte[] privateScalar;
    private final byte[] passwordScalar;
    private final byte[] passwordHash;
    private SecretKeySpec key;
    private long sent;
    private long received;

    public PairingAuth(boolean client, String code, byte[] exported) throws GeneralSecurityException {
        this.client = client;
        byte[] codeBytes = code.getBytes(StandardCharsets.UTF_8);
        byte[] password = new byte[codeBytes.length + exported.length];
        System.arraycopy(codeBytes, 0, password, 0, codeBytes.length);
        System.arraycopy(exported, 0, password, codeBytes.length, exported.length);
        byte[] random = new byte[64];
        new SecureRandom().nextBytes(random);
        // A multiple of eight, so the peer's point loses any small-order part.
        privateScalar = scalar(reduce(random).shiftLeft(3));
        passwordHash = MessageDigest.getInstance("SHA-512").digest(password);
        // The password scalar is moved by multiples of the order until it is a multiple of
        // eight too, which keeps the mask in the prime-order subgroup.
        BigInteger w = reduce(passwordHash);
        for (int bit = 1; bit <= 4; bit <<= 1) {
            if (w.testBit(Integer.numberOfTrailingZeros(bit))) {
                w = w.add(ORDER.shiftLeft(Integer.numberOfTrailingZeros(bit)));
            }
        }
        passwordScalar = scalar(w);
        GroupElement mask = point(client ? M : N).scalarMultiply(passwordScalar);
        message = ED25519.getB().scalarMultiply(privateScalar).add(mask.toCached()).toP2().toByteArray();
    }

    /** Derives the shared AES key from the peer's SPAKE2 message. */
    public void finish(byte[] theirs) throws GeneralSecurityException {
        GroupElement peer;
        try {
            peer = ED25519.getCurve().createPoint(theirs, false);
        } catch (RuntimeException e) {
            throw new GeneralSecurityException("Pairing message is not a curve point", e);
        }
        GroupElement peerMask = point(client ? N : M).scalarMultiply(passwordScalar);
        GroupElement unmasked = peer.sub(peerMask.toCached()).toP3();
        byte[] shared = ED25519.getCurve().createPoint(unmasked.toByteArray(), true)
                .scalarMultiply(privateScalar).toByteArray();
        MessageDigest sha = MessageDigest.getInstance("SHA-512");
        byte[][] parts = client
                ? new byte[][]{CLIENT_NAME, SERVER_NAME, message, theirs, shared, passwordHash}
                : new byte[][]{CLIENT_NAME, SERVER_NAME, theirs, message, shared, passwordHash};
        for (byte[] part : parts) {
            sha.update(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(part.length).array());
            sha.update(part);
        }
        HKDFBytesGenerator hkdf = new HKDFBytesGenerator(new SHA256Digest());
        hkdf.init(new HKDFParameters(sha.digest(), null,
                "adb pairing_auth aes-128-gcm key".getBytes(StandardCharsets.US_ASCII)));
        byte[] aesKey = new byte[16];
        hkdf.generateBytes(aesKey, 0, aesKey.length);
        key = new SecretKeySpec(aesKey, "AES");
    }

    public byte[] encrypt(byte[] plain) throws GeneralSecurityException {
        return cipher(Cipher.ENCRYPT_MODE, sent++).doFinal(plain);
    }

    public byte[] decrypt(byte[] sealed) throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE, received++).doFinal(sealed);
    }

    private Cipher cipher(int mode, long counter) throws GeneralSecurityException {
        byte[] nonce = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putLong(counter).array();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, key, new GCMParameterSpec(128, nonce));
        return cipher;
    }

    /** Packet: version 1, type, big-endian payload length, payload. */
    public static void writePacket(DataOutputStream output, int type, byte[] payload) throws IOException {
        output.writeByte(1);
        output.writeByte(type);
        output.writeInt(payload.length);
        output.write(payload);
        output.flush();
    }

    public static byte[] readPacket(DataInputStream input, int type) throws IOException {
        int version = input.readUnsignedByte();
        int actualType = input.readUnsignedByte();
        int length = input.readInt();
        if (version != 1 || actualType != type || length <= 0 || length > 2 * PEER_INFO_SIZE) {
            throw new IOException("Unexpected pairing packet");
        }
        byte[] payload = new byte[length];
        input.readFully(payload);
        return payload;
    }

    private static GroupElement point(String hex) {
        byte[] bytes = new byte[32];
        for (int i = 0; i < 32; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return ED25519.getCurve().createPoint(bytes, true);
    }

    /** Little-endian bytes to a number modulo the group order. */
    private static BigInteger reduce(byte[] littleEndian) {
        byte[] bigEndian = new byte[littleEndian.length + 1];
        for (int i = 0; i < littleEndian.length; i++) {
            bigEndian[littleEndian.length - i] = littleEndian[i];
        }
        return new BigInteger(bigEndian).mod(ORDER);
    }

    /** A number below 2^256 as 32 little-endian bytes. */
    private static byte[] scalar(BigInteger value) {
        byte[] bigEndian = value.toByteArray();
        byte[] result = new byte[32];
        for (int i = 0; i < result.length && i < bigEndian.length; i++) {
            result[i] = bigEndian[bigEndian.length - 1 - i];
        }
        return result;
    }
}
