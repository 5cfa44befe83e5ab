// Smallest declaration of a library internal (androidx.core ContentInfoCompat's API 31 builder)
// that the merged library code in app.ui.compat.DragDropHelper uses; it hands on to the public
// ContentInfoCompat.Builder.
package viewcontent;

import android.content.ClipData;

import androidx.core.view.ContentInfoCompat;

public final class ApiDragDataBuilder implements DragDataBuilder {
    private final ContentInfoCompat.Builder builder;

    public ApiDragDataBuilder(ClipData clip, int source) {
        builder = new ContentInfoCompat.Builder(clip, source);
    }

    @Override
    public ContentInfoCompat build() {
        return builder.build();
    }
}
