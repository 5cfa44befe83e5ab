/*
 * Handles the two header buttons of the backup-details screen, chosen by the kind given at
 * construction. Kind 0 looks up the host that can dismiss the screen and finishes it. Any other
 * kind opens the app-details popup menu anchored to the tapped view.
 */
package app.settings;

import android.view.View;

import java.text.DecimalFormat;

import app.jalnorix.AndroidUtils;
import app.listeners.MultiCallback;
import androidx.appcompat.widget.PopupMenu;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.BackupManageAppActivity;

public final class BackupManageAppClickListener implements View.OnClickListener {

    /**
     * 0 means close the screen. Any other value means show the popup menu.
     */
    public final int kind;
    public final BackupManageAppFragment fragment;

    public BackupManageAppClickListener(BackupManageAppFragment fragment, int kind) { this.kind = kind; this.fragment = fragment; }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                BackupManageAppFragment owner = fragment;
                // The host is looked up as the parent fragment first, then the activity, so a
                // nested fragment's parent takes priority over the activity.
                Object dismissDelegate = owner.getParentFragment();
                if (dismissDelegate == null) {
                    dismissDelegate = owner.getActivity();
                }
                // The host is then finished as a BackupManageAppActivity, so it must be that
                // activity as well as a DismissDelegate.
                DismissDelegate delegate = DismissDelegate.class.isInstance(dismissDelegate) ? DismissDelegate.class.cast(dismissDelegate) : null;
                if (delegate != null) {
                    ((BackupManageAppActivity) delegate).finish();
                    return;
                }
                throw new RuntimeException("Host of BackupManageAppFragment must implement BackupManageAppFragment.DismissDelegate");
            default:
                PopupMenu popupMenu = new PopupMenu(fragment.requireContext(), view);
                popupMenu.getMenuInflater().inflate(R.menu.app_details, popupMenu.getMenu());
                // Menu item clicks are forwarded to a MultiCallback built with kind 12 and the
                // fragment.
                popupMenu.setOnMenuItemClickListener(new MultiCallback(12, fragment)::onMenuItemClick);
                // Shows the popup unless it is already showing.
                popupMenu.show();
                return;
        }
    }
}
