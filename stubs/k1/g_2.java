// Smallest declaration of the list-preference dialog's internals (androidx.preference's
// ListPreferenceDialogFragmentCompat, whose fields are private) that the app's merged dialog
// listener (DialogClickListener2, default branch) writes: the chosen entry and the pressed button.
package k1;

public class g_2 {
    public int i;
    public int h;
}
