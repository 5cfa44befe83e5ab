// Smallest declaration of a library internal (Material DropdownMenuEndIconDelegate) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package endicon;

import android.widget.AutoCompleteTextView;

public class FocusableController {
    public AutoCompleteTextView autoCompleteView;
    public boolean popupShowing;

    public void setEndIconChecked(boolean checked) {
    }
}
