// Smallest declaration of a library internal (Material's dropdown end-icon delegate of
// TextInputLayout, package-private there) that app.installer.ui.FocusChangeListener compiles
// against; the app's own jobs never run that branch.
package f5;

public abstract class k_2 {
    /** Whether the edit text has focus. */
    public boolean l;
    /** Whether the popup must be shown again. */
    public boolean m;

    public abstract void p();

    public abstract void s(boolean checked);
}
