// Smallest declaration of a library internal (androidx.core ContentInfoCompat's builder interface)
// that the merged library code in app.ui.compat.DragDropHelper uses; nothing in the app uses it.
package viewcontent;

import androidx.core.view.ContentInfoCompat;

public interface DragDataBuilder {
    ContentInfoCompat build();
}
