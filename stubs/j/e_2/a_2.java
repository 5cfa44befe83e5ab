// Smallest declaration of a library internal (appcompat SupportActionModeWrapper.CallbackWrapper) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package j.e_2;

import android.content.Context;
import android.view.ActionMode;

public abstract class a_2 {
    public ActionMode.Callback a;
    public Context b;
    public r.j_2 d;

    public abstract ActionMode a(androidx.appcompat.view.ActionMode mode);
}
