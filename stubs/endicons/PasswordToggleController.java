// Smallest declaration of a library internal (Material PasswordToggleEndIconDelegate) that the
// merged library code in app.listeners.ActionClickListener (action 14) compiles against; the app's
// own jobs never run that branch.
package endicons;

import android.widget.EditText;

public class PasswordToggleController {
    public EditText textView;

    public void refresh() {
    }
}
