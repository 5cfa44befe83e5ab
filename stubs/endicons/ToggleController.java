// Smallest declaration of a library internal (Material ClearTextEndIconDelegate) that the merged
// library code in app.listeners.ActionClickListener (action 12) compiles against; the app's own
// jobs never run that branch.
package endicons;

import android.widget.EditText;

public class ToggleController {
    public EditText editText;

    public void refresh() {
    }
}
