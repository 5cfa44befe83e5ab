/*
 * A titled list of CertificateEntry rows that the certificate screen shows as one card.
 */
package app.info;

import java.util.ArrayList;

public final class CertificateSection {
    public final ArrayList fields;
    public final String title;

    public CertificateSection(String title, ArrayList fields) {
        this.title = title;
        this.fields = fields;
    }
}
