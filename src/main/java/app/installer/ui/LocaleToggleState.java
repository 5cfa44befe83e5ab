package app.installer.ui;

/**
 * UI state used by the locale section toggle row.
 */
public final class LocaleToggleState {
    /**
     * Shown in the plural text only while the row is collapsed.
     */
    public final int count;
    public final boolean expanded;

    public LocaleToggleState(int count, boolean expanded) {
        this.count = count;
        this.expanded = expanded;
    }
}
