package app.info;

/**
 * One label/value row of a certificate block. The five-argument constructor makes a progress-bar
 * row and the two-argument one a plain label row.
 */
public final class CertificateField {
    // true when the field is shown as a progress bar instead of a label
    public final boolean hasProgress;
    public final String label;
    /**
     * The progress values stay 0 unless the progress constructor was used.
     */
    public int maxProgress;
    public int progress;
    public int secondaryProgress;
    public final String value;

    public CertificateField(String label, String value) {
        this.label = label;
        this.value = value;
        this.hasProgress = false;
    }

    public CertificateField(int p, int sp, int mp, String label, String value) {
        this.label = label;
        this.value = value;
        this.hasProgress = true;
        this.progress = p;
        this.secondaryProgress = sp;
        this.maxProgress = mp;
    }
}
