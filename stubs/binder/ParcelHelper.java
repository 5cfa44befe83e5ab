// Smallest declaration of a library internal (a Play services parcel helper) whose static value the
// merged library code in app.common.CertificateData reads and discards; nothing in the app uses it.
package binder;

public final class ParcelHelper {
    public static int marker;

    private ParcelHelper() {
    }
}
