// Smallest declaration of a library internal (androidx.core ViewCompat's content receiving) that the
// merged library code in app.ui.compat.DragDropHelper calls; it hands on to the public
// ViewCompat.performReceiveContent.
package viewcontent;

import android.view.View;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;

public final class ViewContentHelper {
    private ViewContentHelper() {
    }

    /** Offers the content to the view's receiver; what it does not take is dropped. */
    public static ContentInfoCompat setContent(View view, ContentInfoCompat payload) {
        return ViewCompat.performReceiveContent(view, payload);
    }
}
