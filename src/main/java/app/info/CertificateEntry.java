package app.info;

/**
 * One label/value row of a certificate section. Serials and hashes are monospace.
 */
public final class CertificateEntry {
    public final String label;
    public final String value;
    public final boolean monospace;

    public CertificateEntry(String label, String value, boolean monospace) {
        this.label = label;
        this.value = value;
        this.monospace = monospace;
    }
}
