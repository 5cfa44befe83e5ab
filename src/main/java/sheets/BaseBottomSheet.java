/*
 * Expands a bottom sheet dialog's sheet fully on request.
 */
package sheets;

import android.app.Dialog;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** A bottom sheet that opens fully once its content is ready. */
public abstract class BaseBottomSheet extends BottomSheetDialogFragment {
    public void revealBottomSheet() {
        Dialog dialog = getDialog();
        View sheet = dialog == null ? null : dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        // Nothing happens before the dialog exists or when the sheet view is not found, so an
        // early call is ignored without failing.
        if (sheet != null) {
            BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
