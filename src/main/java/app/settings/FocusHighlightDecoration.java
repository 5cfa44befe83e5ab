/*
 * Draws a rounded rectangle over whichever descendant of a RecyclerView currently holds focus, on
 * top of the items, using the given paint and a size scaled from strokeWidth.
 */
package app.settings;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FocusHighlightDecoration extends RecyclerView.ItemDecoration {
    public final float strokeWidth;
    public final Paint paint;
    /**
     * Both arrays are allocated once and reused on every draw to receive window coordinates.
     */
    public final int[] focusLocation;
    public final int[] rootLocation;

    public FocusHighlightDecoration(float strokeWidth, Paint paint) {
        this.strokeWidth = strokeWidth;
        this.paint = paint;
        this.focusLocation = new int[2];
        this.rootLocation = new int[2];
    }

    @Override
    public final void onDrawOver(Canvas canvas, RecyclerView recyclerView) {
        View focused = recyclerView.findFocus();
        // Nothing is drawn when no view has focus or when the RecyclerView itself holds it.
        if (focused != null && focused != recyclerView) {
            int[] focusPos = this.focusLocation;
            focused.getLocationInWindow(focusPos);
            int[] rootPos = this.rootLocation;
            recyclerView.getLocationInWindow(rootPos);

            // Subtracting the RecyclerView's window position gives the focused view's offset
            // inside the RecyclerView, whose coordinates the canvas uses.
            float left = focusPos[0] - rootPos[0];
            float top = focusPos[1] - rootPos[1];
            float width = focused.getWidth();
            float height = focused.getHeight();

            // Each edge is inset by three stroke widths and the corner radius is eight stroke
            // widths; for example, strokeWidth 2 on a 100×40 view at (0,0) draws from (6,6) to
            // (94,34) with radius 16.
            canvas.drawRoundRect(left + (strokeWidth * 3), top + (strokeWidth * 3),
                    left + width - (strokeWidth * 3), top + height - (strokeWidth * 3),
                    strokeWidth * 8, strokeWidth * 8, paint);
        }
    }
}
