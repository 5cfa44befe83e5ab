package app.ui.sheets;

/** A sheet or dialog that a picker closes when the user picks nothing. */
public interface DismissibleDialog {
    void dismiss();
}
