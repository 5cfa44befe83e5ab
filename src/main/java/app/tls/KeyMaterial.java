package app.tls;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/** The client identity that TLS and ADB's AUTH present: a private key and its certificate. */
public abstract class KeyMaterial {
    public PrivateKey privateKey;
    public Certificate certificate;
}
