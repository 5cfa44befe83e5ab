/*
 * Sets item gaps in a RecyclerView. Mode 0 spaces a two-column grid, and any other mode spaces a
 * single column that has a top gap only above its first item.
 */
package app.filepicker;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int mode;
    public final int spacing;



    /**
     * The first argument is the spacing and the second is the mode.
     */
    public ItemSpacingDecoration(int i, int i2) {
        this.mode = i2;
        this.spacing = i;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        switch (mode) {
            case 0:
                // Two-column grid: split the spacing between neighbouring columns.
                int position = recyclerView.getChildAdapterPosition(view);
            // A view with no adapter position keeps the rect as it was passed in.
            if (position == -1) {
                return;
            }
            int column = position % 2;
            // With spacing 16, column 0 gets left 16 and right 8, and column 1 gets left 8 and
            // right 16. The middle gap then matches the outer edges. With an odd spacing, integer
            // division splits it unevenly: 15 gives 15/7 and 8/15.
            rect.left = this.spacing - (column * this.spacing) / 2;
            rect.right = (this.spacing * (column + 1)) / 2;
            rect.top = this.spacing;
            rect.bottom = 0;
            return;

        default:
            int position2 = recyclerView.getChildAdapterPosition(view);
            if (position2 == -1) {
                return;
            }
            rect.left = this.spacing;
            rect.right = this.spacing;
            // A top gap only on item 0 plus a bottom gap on every item leaves one spacing between
            // neighbours.
            rect.top = position2 == 0 ? this.spacing : 0;
            rect.bottom = this.spacing;

        return;

        }
    }
}
