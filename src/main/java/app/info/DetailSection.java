/*
 * A section title paired with its list of fields, the same shape as CertificateSection.
 */
package app.info;

import java.util.ArrayList;

public final class DetailSection {
    public final ArrayList fields;
    public final String title;

    public DetailSection(String title, ArrayList fields) {
        this.title = title;
        this.fields = fields;
    }
}
