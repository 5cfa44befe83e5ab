/*
 * Immutable label and value pair, shown and exported as one field row.
 */
package app.info;

public final class CertificateField2 {
    public final String label;
    public final String value;

    public CertificateField2(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
