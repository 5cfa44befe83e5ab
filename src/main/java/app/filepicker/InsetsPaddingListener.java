/*
 * Turns window insets into padding on the dialog's main layout and footer. The top inset is added
 * to mainLayout's top padding and the bottom inset to footer's bottom padding. Both are added on
 * top of base paddings captured at construction.
 */
package app.filepicker;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {

    public final FilePickerDialog fragment;
    /**
     * Base paddings for mainLayout. The second group of fields holds the base paddings for footer.
     */
    public final int leftPadding;
    public final int topPadding;
    public final int rightPadding;
    public final int bottomPadding;
    public final int secondLeftPadding;
    public final int secondTopPadding;
    public final int secondRightPadding;
    public final int secondBottomPadding;


    public InsetsPaddingListener(FilePickerDialog filePickerDialog, int leftPadding, int topPadding, int rightPadding, int bottomPadding, int secondLeftPadding, int secondTopPadding, int secondRightPadding, int secondBottomPadding) {
        this.fragment = filePickerDialog;
        this.leftPadding = leftPadding;
        this.topPadding = topPadding;
        this.rightPadding = rightPadding;
        this.bottomPadding = bottomPadding;
        this.secondLeftPadding = secondLeftPadding;
        this.secondTopPadding = secondTopPadding;
        this.secondRightPadding = secondRightPadding;
        this.secondBottomPadding = secondBottomPadding;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        WindowInsetsCompat insets = windowInsets;
        // Top and bottom are read from the same getInsets call with the type mask 135.
        int top = insets.getInsets(135).top;
        int bottom = insets.getInsets(135).bottom;
        final FilePickerDialog insetsDialog = this.fragment;

        // Padding is rebuilt from the stored base values on each dispatch, so repeated callbacks
        // do not add up. With topPadding 16 and a top inset of 48, the top padding is 64 every
        // time, not 64 and then 112.
        insetsDialog.mainLayout.setPadding(
                this.leftPadding,
                top + this.topPadding,
                this.rightPadding,
                this.bottomPadding
        );



        insetsDialog.footer.setPadding(
                this.secondLeftPadding,
                this.secondTopPadding,
                this.secondRightPadding,
                bottom + this.secondBottomPadding
        );



        // The insets are returned unchanged rather than consumed.
        return windowInsets;
    }
}
