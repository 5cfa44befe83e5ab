/*
 * Singleton client for this device's own ADB daemon over wireless debugging. The constructor
 * allows access to the TLS exporter, then loads or creates an RSA identity. A new identity is
 * stored as an encrypted private key plus a self-signed certificate in an atomically written
 * no-backup file, and the constructor then fills the base class's key, certificate and timeout
 * fields. A "paired" flag in SharedPreferences links the calls: pair sets it after pairing
 * succeeds, a new identity clears it, and checkConnection needs it before connecting and clears it
 * when the daemon rejects the connection. Public instance operations are synchronized on the
 * instance.
 */
package adb.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.AtomicFile;

import adbconnection.AdbAuthException;
import adbconnection.AdbConnectionBase;
import adbconnection.AdbException;

import com.bumptech.glide.manager.v_2;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

import org.lsposed.hiddenapibypass.HiddenApiBypass;

public final class WirelessAdbManager extends AdbConnectionBase {

    /**
     * Volatile so the unsynchronized read in getInstance sees a fully constructed manager.
     */
    public static volatile WirelessAdbManager instance;

    public final Context context;
    /**
     * Holds the "paired" flag that gates every connection attempt.
     */
    public final SharedPreferences prefs;

    public WirelessAdbManager(Context context)
        throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
        KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
        SignatureException, UnrecoverableKeyException, CertificateException,
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // Runs first so a failed exemption aborts construction with IllegalStateException before
        // any identity work.
        allowTlsExporterAccess();
        this.context = context;
        prefs = context.getSharedPreferences("wireless_adb_state", Context.MODE_PRIVATE);

        // Kept in the no-backup directory, which Android excludes from automatic backup.
        File identityFile = new File(
                context.getApplicationContext().getNoBackupFilesDir(),
                "wireless_adb_identity"
        );
        // loaded stays false when the file is absent or unreadable, and either case leads to
        // generating a new identity.
        v_2 holder = null;
        boolean loaded = false;
        if (identityFile.isFile()) {
            try {
                holder = WirelessAdbUtils.readIdentity(identityFile);
                loaded = true;
            } catch (Exception ignored) {
                // An unreadable identity is discarded together with its encryption key
                identityFile.delete();
                new File(identityFile.getPath() + ".bak").delete();
                new File(identityFile.getPath() + ".new").delete();
                try {
                    KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
                    ks.load(null);
                    // Drops the Keystore entry tied to the discarded file; failures here are
                    // ignored so generation still proceeds.
                    ks.deleteEntry("tapk_wireless_adb_identity_encryption_v1");
                } catch (Exception ignoredDelete) {
                }
            }
        }
        if (!loaded) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, new SecureRandom());
            KeyPair keyPair = generator.generateKeyPair();
            PrivateKey privateKey = keyPair.getPrivate();
            PublicKey publicKey = keyPair.getPublic();
            // Validity runs from one day before now (86,400,000 ms) to 3,650 days after
            // (315,360,000,000 ms).
            Date notBefore = new Date(System.currentTimeMillis() - 86400000L);
            Date notAfter = new Date(System.currentTimeMillis() + 315360000000L);
            // 63 random bits give a value below 2^63, and max with ONE makes it at least 1, so the
            // DER integer is positive and at most 8 bytes.
            BigInteger serial = new BigInteger(63, new SecureRandom()).max(BigInteger.ONE);
            byte[] signatureAlgorithmId = Asn1Encoder.RSA_ALGORITHM_ID;
            if (serial.signum() <= 0) {
                throw new IllegalArgumentException("Certificate serial number must be positive");
            }
            if (!notBefore.before(notAfter)) {
                throw new IllegalArgumentException("Certificate validity interval is empty");
            }
            // Self-signed X.509 v3 certificate: subject and issuer are the same name
            byte[] subject = new X500Principal("CN=TAPK Wireless ADB").getEncoded();
            // The public key's encoding is inserted as is, as the certificate's key field.
            byte[] subjectPublicKeyInfo = publicKey.getEncoded();
            if (subjectPublicKeyInfo == null || subjectPublicKeyInfo.length == 0) {
                throw new IllegalArgumentException("Public key is not encodable");
            }
            byte[] validity = Asn1Encoder.encodeSequence(Asn1Encoder.encodeTime(notBefore), Asn1Encoder.encodeTime(notAfter));
            // Context tag [0] wrapping INTEGER 2 marks an X.509 version 3 certificate.
            byte[] explicitVersion = Asn1Encoder.encodeTlv(
                0xa0,
                Asn1Encoder.encodeTlv(0x02, BigInteger.valueOf(2).toByteArray())
            );
            byte[] serialNumber = Asn1Encoder.encodeTlv(0x02, serial.toByteArray());
            // Fields follow the TBSCertificate order; subject appears twice because issuer and
            // subject are identical.
            byte[] tbsCertificate = Asn1Encoder.encodeSequence(
                explicitVersion,
                serialNumber,
                signatureAlgorithmId,
                subject,
                validity,
                subject,
                subjectPublicKeyInfo
            );
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(privateKey);
            signer.update(tbsCertificate);
            byte[] signature = signer.sign();
            // BIT STRING content starts with the count of unused bits (zero)
            byte[] signatureBits = new byte[signature.length + 1];
            // Copying at offset 1 leaves byte 0 as zero, the unused-bits count.
            System.arraycopy(signature, 0, signatureBits, 1, signature.length);
            byte[] encoded = Asn1Encoder.encodeSequence(
                tbsCertificate,
                signatureAlgorithmId,
                Asn1Encoder.encodeTlv(0x03, signatureBits)
            );
            // Re-parsing checks that the hand-built DER is well formed, and verify throws if the
            // self-signature does not match.
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded));
            certificate.verify(publicKey);
            // Both checks run before anything is written, so a bad certificate is never saved.
            WirelessAdbUtils.verifyKeyPair(keyPair.getPrivate(), certificate);
            byte[] privateDer = keyPair.getPrivate().getEncoded();
            // getEncoded returns null when the key has no exportable encoding, so it could not be
            // stored.
            if (privateDer == null) {
                throw new IOException("Wireless ADB private key is not exportable");
            }
            // GCM picks its own IV at init; it is read after encryption and stored beside the
            // ciphertext because decryption needs it.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, WirelessAdbUtils.loadOrCreateKey());
            byte[] encryptedPrivateDer = cipher.doFinal(privateDer);
            byte[] encryptionIv = cipher.getIV();
            byte[] certificateBytes = certificate.getEncoded();
            // AtomicFile commits only in finishWrite; on any failure failWrite discards the
            // partial write and the exception propagates, failing construction.
            AtomicFile file = new AtomicFile(identityFile);
            FileOutputStream stream = null;
            try {
                stream = file.startWrite();
                DataOutputStream output = new DataOutputStream(stream);
                // Magic "WADB", format version, then IV, encrypted key and certificate
                output.writeInt(0x57414442);
                // Each section is a 4-byte big-endian length followed by its bytes, in the order
                // IV, encrypted key, certificate.
                output.writeInt(1);
                output.writeInt(encryptionIv.length);
                output.write(encryptionIv);
                output.writeInt(encryptedPrivateDer.length);
                output.write(encryptedPrivateDer);
                output.writeInt(certificateBytes.length);
                output.write(certificateBytes);
                output.flush();
                file.finishWrite(stream);
            } catch (Exception e) {
                if (stream != null) {
                    file.failWrite(stream);
                }
                throw e;
            }
            // The true flag marks a fresh identity, which the pairing check below acts on.
            holder = new v_2(privateKey, certificate, true);
        }
        this.privateKey = (PrivateKey) holder.c;
        this.certificate = (Certificate) holder.d;
        // A newly created identity invalidates any earlier pairing
        if (holder.b && prefs.getBoolean("paired", false)) {
            prefs.edit().putBoolean("paired", false).apply();
        }
        // Every ADB operation uses a 10-second timeout.
        apiLevel = Build.VERSION.SDK_INT;
        timeoutUnit = TimeUnit.SECONDS;
        timeout = 10;
        configured = true;
        prefs.getBoolean("paired", false);
    }

    /**
     * Double-checked locking: the fast path skips locking once built, and a constructor failure
     * leaves the field null so the next call retries. The application context is stored rather
     * than the caller's.
     */
    public static WirelessAdbManager getInstance(Context context)
        throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
        KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
        SignatureException, UnrecoverableKeyException, CertificateException,
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        if (!isSupported()) throw new UnsupportedOperationException(
                "Wireless ADB requires Android 11 or newer");

        WirelessAdbManager instance = WirelessAdbManager.instance;
        if (instance != null) return instance;

        synchronized (WirelessAdbManager.class) {
            if (WirelessAdbManager.instance == null) {
                WirelessAdbManager.instance = new WirelessAdbManager(context.getApplicationContext());
            }
            return WirelessAdbManager.instance;
        }
    }

    /**
     * R is API level 30, Android 11.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Static so callers can check the flag without building the manager or loading its identity.
     */
    public static boolean isPaired(Context context) {
        return isSupported()
            && context.getSharedPreferences("wireless_adb_state", Context.MODE_PRIVATE)
            .getBoolean("paired", false);
    }

    /**
     * Returns false unless supported and flagged as paired, and true at once if already connected;
     * otherwise it drops any old connection and reconnects. Every exception is rethrown unchecked
     * through sneakyThrow.
     */
    public final synchronized boolean checkConnection() {
        try {
            if (!isSupported()) {
                return false;
            }
            if (!prefs.getBoolean("paired", false)) {
                return false;
            }
            if (isConnected()) {
                return true;
            }
            refreshPairedState();
            try {
                boolean connected = connect(context);
                // A daemon found on a non-local address is disconnected and refused; the
                // SecurityException passes through the catch without clearing the pairing flag.
                if (connected && !NetworkAddressUtil.isLocalAddress(host)) {
                    refreshPairedState();
                    throw new SecurityException(
                        "Discovered ADB daemon is not on this device");
                }
                return connected;
            } catch (Exception e) {
                // A rejected connection means the stored pairing is no longer valid
                if (e instanceof AdbException || e instanceof AdbAuthException) {
                    prefs.edit()
                        .putBoolean("paired", false)
                        .apply();
                }
                throw e;
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw statement only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Arguments are validated before any disconnect. The flag is set only if startPairing returns
     * normally, so a failed pairing leaves the previous value.
     */
    public final synchronized void pair(int port, String host, String pairingCode) {

        if (!isSupported()) throw new UnsupportedOperationException(
                "Wireless ADB requires Android 11 or newer");

        validatePairingArgs(port, host, pairingCode);

        refreshPairedState();
        startPairing(port, host, pairingCode);
        prefs.edit()
            .putBoolean("paired", true)
            .apply();
    }

    /**
     * Examples: port 0 or 70000 fails, code "12345" or "12a456" fails, "123456" passes, and host
     * "localhost" fails because it is not an IP literal.
     */
    public static void validatePairingArgs(int port, String host, String pairingCode) {
        if (!NetworkAddressUtil.isLocalAddress(host)) {
            throw new IllegalArgumentException("Wireless ADB is restricted to this device");
        }
        if (port < 1 || port > 65535) {
            throw new IllegalArgumentException("Invalid pairing port");
        }
        if (pairingCode == null || !pairingCode.matches("[0-9]{6}")) {
            throw new IllegalArgumentException("Invalid pairing code");
        }
    }

    /**
     * Disconnect errors are ignored so callers can always proceed to a fresh connect or pairing.
     */
    public final synchronized void refreshPairedState() {
        try {
            disconnect();
        } catch (IOException ignored) {
        }
        if (isSupported()) {
            prefs.getBoolean("paired", false);
        }
    }

    // Exempts the Conscrypt keying-material exporter from hidden API restrictions
    private static void allowTlsExporterAccess() {
        // The single exempted member is given in JVM descriptor form, class then method name.
        String[] allowlist = new String[]{
                "Lcom/android/org/conscrypt/Conscrypt;->exportKeyingMaterial"
        };
        if (!HiddenApiBypass.addHiddenApiExemptions(allowlist)) {
            throw new IllegalStateException(
                "Unable to access the Android TLS exporter");
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so a checked exception is
        // rethrown without a throws clause.
        throw (T) thrown;
    }
}
