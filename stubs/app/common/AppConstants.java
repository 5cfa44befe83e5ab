// Stand-in for a Google Play services internal (GoogleCertificates: the known Google signing
// certificates and the context they are checked in), which no reachable registry serves. Google's
// certificates are not had here, so both slots hold an empty certificate that no signer matches.
package app.common;

import android.content.Context;

public final class AppConstants {
    public static final CertificateData release = new ByteCertificate(new byte[0]);
    public static final CertificateData debug = new ByteCertificate(new byte[0]);
    public static Context context;

    /** Keeps the application context of the first call. */
    public static synchronized void setup(Context ctx) {
        if (context == null) context = ctx.getApplicationContext();
    }
}
