/*
 * Gives the wireless ADB tests a StandInAdbd and the platform pieces around it. start installs the
 * AndroidKeyStore provider anew, clears three singletons and starts an adbd with the pairing code.
 * feed plays the DNS-SD side by answering the app's discoveries and resolves with the loopback
 * address, and until drives the main looper while feeding connect answers, so a test can wait on
 * any condition. The nested classes make the hidden-API exemption a no-op and keep AES keys by
 * alias in one static map that Generator writes and Store reads.
 */
package adb.security;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.Key;
import java.time.Duration;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.lsposed.hiddenapibypass.HiddenApiBypass;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNsdManager;

import adbd.StandInAdbd;
import app.wireless.WirelessAdbShell;

/**
 * What the wireless ADB tests share: the stand-in adbd, DNS-SD answers pointing at it, and the
 * two things this JVM lacks, the hidden-API bypass (ART only) and an AndroidKeyStore provider.
 */
public final class WirelessAdbRig {
    /**
     * Service types as the app searches for them; feed matches discovery listeners by this exact
     * string.
     */
    public static final String PAIRING = "_adb-tls-pairing._tcp";
    public static final String CONNECT = "_adb-tls-connect._tcp";

    /** A fresh adbd with the code, and no app state left from an earlier test. */
    public static StandInAdbd start(String code) throws Exception {
        // Registered again for each test: the provider's classes belong to this test's sandbox.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new FakeKeyStoreProvider());
        // Cleared so the next getter call builds a new instance instead of returning one made for
        // an earlier test.
        WirelessAdbManager.instance = null;
        WirelessAdbFeature.instance = null;
        java.lang.reflect.Field shell = WirelessAdbShell.class.getDeclaredField("instance");
        shell.setAccessible(true);
        shell.set(null, null);
        // stubs/root holds the pm stand-in that the shell service runs.
        return new StandInAdbd(code, new java.io.File("stubs/root").getAbsoluteFile());
    }

    /** Answers every running discovery of the type with 127.0.0.1 and the port. */
    public static void feed(String type, int port) {
        NsdManager nsd = (NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE);
        ShadowNsdManager shadow = shadowOf(nsd);
        // With no discovery of that type running there may be no listener list, and the call
        // returns without answering.
        if (shadow.getDiscoveryListeners(type) == null) {
            return;
        }
        for (NsdManager.DiscoveryListener listener : shadow.getDiscoveryListeners(type)) {
            NsdServiceInfo found = new NsdServiceInfo();
            found.setServiceName("adb-standin");
            found.setServiceType(type);
            // The service is first reported found without host or port, as a real discovery does;
            // the address comes only in the resolve step below.
            listener.onServiceFound(found);
            NsdServiceInfo resolved = new NsdServiceInfo();
            resolved.setServiceName("adb-standin");
            resolved.setServiceType(type);
            resolved.setHost(InetAddress.getLoopbackAddress());
            resolved.setPort(port);
            // Only resolve requests already registered for found are answered, such as one the app
            // starts inside onServiceFound just above; a later request waits for the next feed.
            for (NsdManager.ResolveListener resolve : shadow.getResolveListeners(found)) {
                resolve.onServiceResolved(resolved);
            }
        }
    }

    /** Runs the main looper and answers connect discoveries until done, for at most 30 s. */
    public static void until(BooleanSupplier done, StandInAdbd adbd) throws InterruptedException {
        // Wall-clock deadline, since idleFor advances only Robolectric's clock.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Fed on every pass because the app may start or restart connect discovery at any time
            // while the test waits.
            feed(CONNECT, adbd.connectServer.getLocalPort());
            // Moves the clock too, so that views lay out again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep gives adbd and other threads time to make progress between looper
            // passes.
            Thread.sleep(20);
        }
        // One more pass delivers main-looper work posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** HiddenApiBypass rewrites ART's internals; on this JVM there is nothing to exempt. */
    @Implements(HiddenApiBypass.class)
    public static final class ShadowHiddenApiBypass {
        /**
         * The empty body replaces the class's static initializer, so loading the class on this JVM
         * does nothing.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static boolean addHiddenApiExemptions(String... signaturePrefixes) {
            // Reports success without exempting anything.
            return true;
        }
    }

    /** AndroidKeyStore as far as the identity file needs it: AES keys kept by alias. */
    public static final class FakeKeyStoreProvider extends Provider {
        /**
         * Static so that the Generator and Store instances the JCA creates share the same keys;
         * the concurrent map allows access from several threads.
         */
        static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

        public FakeKeyStoreProvider() {
            super("AndroidKeyStore", "1.0", "test AndroidKeyStore");
            // The JCA creates Store and Generator by class name, so both need public no-argument
            // constructors, which the implicit ones give.
            putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null));
            putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null));
        }
    }

    public static final class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            // The key is stored under the alias from the KeyGenParameterSpec; the two other
            // engineInit forms leave alias null, and then put in engineGenerateKey throws
            // NullPointerException because ConcurrentHashMap rejects null keys.
            alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
        }

        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // 32 random bytes make a 256-bit AES key.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // Kept under the alias, so a later KeyStore lookup of that alias returns this same
            // key.
            FakeKeyStoreProvider.KEYS.put(alias, key);
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // Gives null for an alias never stored; the password is ignored.
            return FakeKeyStoreProvider.KEYS.get(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            FakeKeyStoreProvider.KEYS.remove(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return FakeKeyStoreProvider.KEYS.containsKey(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(FakeKeyStoreProvider.KEYS.keySet());
        }

        @Override
        public int engineSize() {
            return FakeKeyStoreProvider.KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every entry counts as a key entry, since no certificate entries are kept.
            return engineContainsAlias(alias);
        }

        /**
         * Nothing to load: keys exist only in KEYS for the life of the class.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            // Keys here are bare secret keys and carry no certificates.
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            FakeKeyStoreProvider.KEYS.put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }
    }
}
