// Smallest declaration of a library internal (Material's clear-text end-icon delegate of
// TextInputLayout, package-private there) that app.installer.ui.FocusChangeListener compiles
// against; the app's own jobs never run that branch.
package f5;

public abstract class c_2 {
    /** Whether the icon should show. */
    public abstract boolean t();

    /** Shows or hides the icon, animated. */
    public abstract void s(boolean visible);
}
