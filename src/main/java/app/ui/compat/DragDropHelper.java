/*
 * Delivers dropped drag data to a view as content. Both methods first request drag-and-drop
 * permissions for the event. They then wrap the ClipData in ApiDragDataBuilder on API 31 and
 * later, or LegacyDragDataBuilder below, and both use source 3. The built object goes to
 * ViewContentHelper.setContent. The text variant first moves the caret to the drop point, and both
 * methods always return true.
 */
package app.ui.compat;

import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import viewcontent.ApiDragDataBuilder;
import viewcontent.DragDataBuilder;
import viewcontent.LegacyDragDataBuilder;
import viewcontent.ViewContentHelper;

public abstract class DragDropHelper {

    public static boolean handleDropOnView(DragEvent event, View view, Activity activity) {
        // requestDragAndDropPermissions grants access to content URIs in the event's ClipData, so
        // it must come before that data is read.
        activity.requestDragAndDropPermissions(event);
        ClipData clip = event.getClipData();

        DragDataBuilder builder;
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new ApiDragDataBuilder(clip, 3);
        } else {
            // The legacy builder gets the same clip and source through its fields instead of a
            // constructor.
            LegacyDragDataBuilder legacyBuilder = new LegacyDragDataBuilder();
            builder = legacyBuilder;
            legacyBuilder.clip = clip;
            legacyBuilder.source = 3;
        }

        ViewContentHelper.setContent(view, builder.build());

        return true;
    }

    public static boolean handleDropOnTextView(DragEvent event, TextView textView, Activity activity) {

        activity.requestDragAndDropPermissions(event);
        // Converts the drop coordinates into a character offset, so the content is inserted where
        // it was dropped.
        int offset = textView.getOffsetForPosition(event.getX(), event.getY());

        // The caret move and the insertion form one batch edit, and the finally block ends the
        // batch even if setContent throws.
        textView.beginBatchEdit();
        try {
            // The cast needs text that is Spannable, as an editable TextView holds; other text
            // throws ClassCastException.
            Selection.setSelection((Spannable)textView.getText(), offset);
            ClipData clip = event.getClipData();

            DragDataBuilder builder;
            if (Build.VERSION.SDK_INT >= 31) {
                builder = new ApiDragDataBuilder(clip, 3);
            } else {
                LegacyDragDataBuilder legacyBuilder = new LegacyDragDataBuilder();
                builder = legacyBuilder;
                legacyBuilder.clip = clip;
                legacyBuilder.source = 3;
            }
            ViewContentHelper.setContent(textView, builder.build());

        } finally {
            textView.endBatchEdit();
        }

        return true;
    }
}
