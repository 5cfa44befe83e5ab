/*
 * Supplies one client key and certificate, held in a KeyMaterial, to a TLS handshake under the
 * fixed alias "key", and offers nothing for the server side. The handshake calls chooseClientAlias
 * first; when "RSA" is among the requested key types it receives "key", which getCertificateChain
 * and getPrivateKey then map to the stored certificate and private key.
 */
package app.tls;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509ExtendedKeyManager;

public final class SingleKeyManager extends X509ExtendedKeyManager {
    public final KeyMaterial material;

    public SingleKeyManager(final KeyMaterial keyMaterial) {
        this.material = keyMaterial;
    }

    @Override
    public final String chooseClientAlias(final String[] keyType,
                                          final Principal[] issuers,
                                          final Socket socket) {
        // Any other key types, or an empty array, give null, so no client certificate is
        // presented.
        for (final String type : keyType)
            if (type.equals("RSA"))
                return "key";
        return null;
    }

    @Override
    public final String chooseServerAlias(final String keyType,
                                          final Principal[] issuers,
                                          final Socket socket) {
        return null;
    }

    @Override
    public final X509Certificate[] getCertificateChain(final String alias) {
        // The chain holds just this one certificate, cast to X509Certificate, with no
        // intermediates; other aliases get null.
        return "key".equals(alias) ? new X509Certificate[] {
                (X509Certificate) this.material.certificate
        } : null;
    }

    @Override
    public final String[] getClientAliases(final String keyType,
                                           final Principal[] issuers) {
        return null;
    }

    @Override
    public final PrivateKey getPrivateKey(final String alias) {
        return "key".equals(alias) ? this.material.privateKey : null;
    }

    @Override
    public final String[] getServerAliases(final String keyType,
                                           final Principal[] issuers){
        return null;
    }
}
