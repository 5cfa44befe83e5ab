/*
 * Pairs a section title with its field list; InfoAdapter mode 0 draws one card per block.
 */
package app.info;

import java.util.ArrayList;

public final class CertificateBlock {
    public final ArrayList<CertificateField> fields;
    public final String title;

    public CertificateBlock(String title, ArrayList<CertificateField> fields) {
        this.title = title;
        this.fields = fields;
    }
}
