/*
 * Bottom sheet that shows the permission layout with a single OK button. Once the dialog starts it
 * is passed to expandFully, and once the view exists it is passed to keepAboveNavigationBar; a tap
 * on OK goes to ActionClickListener with action 11.
 */
package app.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.listeners.ActionClickListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ru.jalvatra.tapk.R;

public class PermissionDialogFragment extends BottomSheetDialogFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_permission, container, false);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // getDialog() can be null or some other Dialog type, so the call runs only for a
        // BottomSheetDialog.
        if (getDialog() instanceof BottomSheetDialog) {
            com.bumptech.glide.f.expandFully((BottomSheetDialog) getDialog());
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        com.bumptech.glide.f.keepAboveNavigationBar(view);

        // The listener receives this fragment along with action 11.
        view.findViewById(R.id.button_bottom_sheet_dialog_base_ok).setOnClickListener(new ActionClickListener(11, this));
    }
}
