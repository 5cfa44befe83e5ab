package app.tls;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Delegates every check to the platform's default X509 trust manager, so chains are validated
 * against the default trust store.
 */
public final class TrustAllManager implements X509TrustManager {
    private final X509TrustManager platform = defaultTrustManager();

    private static X509TrustManager defaultTrustManager() {
        try {
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the runtime's default trusted certificates.
            factory.init((KeyStore) null);
            for (final TrustManager manager : factory.getTrustManagers())
                if (manager instanceof X509TrustManager)
                    return (X509TrustManager) manager;
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // Reached only when the factory yields no X509TrustManager, so construction fails.
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public final void checkClientTrusted(final X509Certificate[] chain,
                                         final String authType)
            throws CertificateException {
        this.platform.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain,
                                         String authType)
            throws CertificateException {
        this.platform.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return this.platform.getAcceptedIssuers();
    }
}
