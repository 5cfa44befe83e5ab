package app.filepicker.util;

/** The label of an APK file, as the picker shows it. */
public final class ApkInfo {
    public final String label;

    public ApkInfo(String label) {
        this.label = label;
    }
}
