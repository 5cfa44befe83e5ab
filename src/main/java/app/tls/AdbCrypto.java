package app.tls;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.interfaces.RSAPublicKey;

/** ADB's RSA formats: the token signature padding and the public key blob. */
public final class AdbCrypto {
    /** DER prefix of a SHA-1 DigestInfo; ADB's 20-byte token takes the place of the digest. */
    public static final int[] keyWords = {
            0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14
    };
    /** PKCS#1 v1.5 type 1 padding for a 2048-bit key, ending in the DigestInfo prefix. */
    public static final byte[] padBytes = new byte[256 - 20];

    static {
        padBytes[1] = 1;
        int prefixStart = padBytes.length - keyWords.length;
        for (int i = 2; i < prefixStart - 1; i++) {
            padBytes[i] = (byte) 0xff;
        }
        for (int i = 0; i < keyWords.length; i++) {
            padBytes[prefixStart + i] = (byte) keyWords[i];
        }
    }

    /**
     * Encodes the key as ADB's RSAPublicKey struct (word count, n0inv, modulus, R^2 mod n and
     * exponent, little-endian), in base64 followed by " name" and a NUL.
     */
    public static byte[] encryptPublicKey(RSAPublicKey key, String name) {
        int words = 64;
        BigInteger n = key.getModulus();
        BigInteger r32 = BigInteger.ONE.shiftLeft(32);
        BigInteger n0inv = n.mod(r32).modInverse(r32).negate().mod(r32);
        BigInteger rr = BigInteger.ONE.shiftLeft(words * 32).modPow(BigInteger.valueOf(2), n);
        ByteBuffer buffer = ByteBuffer.allocate(4 * (3 + 2 * words)).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(words).putInt(n0inv.intValue());
        putWords(buffer, n, words);
        putWords(buffer, rr, words);
        buffer.putInt(key.getPublicExponent().intValue());
        String text = Base64.encodeToString(buffer.array(), Base64.NO_WRAP) + " " + name + "\u0000";
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void putWords(ByteBuffer buffer, BigInteger value, int words) {
        BigInteger mask = BigInteger.ONE.shiftLeft(32).subtract(BigInteger.ONE);
        for (int i = 0; i < words; i++) {
            buffer.putInt(value.shiftRight(32 * i).and(mask).intValue());
        }
    }
}
