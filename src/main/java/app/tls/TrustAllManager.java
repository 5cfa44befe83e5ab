package app.tls;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Accepts every chain: adbd presents a self-signed certificate, and pairing itself proves whom
 * the connection is with.
 */
public final class TrustAllManager implements X509TrustManager {

    @Override
    public final void checkClientTrusted(final X509Certificate[] chain,
                                         final String authType) {
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain,
                                         String authType) {
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
