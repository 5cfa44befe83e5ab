// Smallest declaration of a library internal (androidx.core ContentInfoCompat's builder before API
// 31, filled through its fields) that the merged library code in app.ui.compat.DragDropHelper
// uses; it hands on to the public ContentInfoCompat.Builder.
package viewcontent;

import android.content.ClipData;

import androidx.core.view.ContentInfoCompat;

public final class LegacyDragDataBuilder implements DragDataBuilder {
    public ClipData clip;
    public int source;

    @Override
    public ContentInfoCompat build() {
        return new ContentInfoCompat.Builder(clip, source).build();
    }
}
