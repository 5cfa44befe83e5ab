/*
 * A ContextWrapper with no added behaviour; its static fields hold a shared PackageManager and
 * CertificateFactory.
 */
package app.jalnorix;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import java.security.cert.CertificateFactory;

public final class PackageContext extends ContextWrapper {
    public static PackageManager packageManager;
    public static CertificateFactory certificateFactory;

    public PackageContext(Context base) {
        super(base);
    }
}
