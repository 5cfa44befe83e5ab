/*
 * Wires up an AlertDialog's buttons once the dialog is shown, because getButton returns the
 * buttons only after that point. Variant 0 serves an InstallSession: its positive button gets an
 * action-7 click listener, and the session's view-model state is observed to update both buttons
 * and the dialog. Any other variant serves an UpdateListHolder, routing the positive button
 * through SwitchClickListener and the negative one through ActionClickListener with action 8. The
 * fragment passed in must be the type its variant expects, or the cast throws.
 */
package app.ui.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;

import app.listeners.ActionClickListener;
import app.listeners.SwitchClickListener;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int variant;
    public final DialogFragment fragment;
    public final AlertDialog dialog;

    public DialogShowListener(DialogFragment fragment, AlertDialog dialog, int variant) {
        this.variant = variant;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.variant) {
            case 0:
                InstallSession installSession = (InstallSession) this.fragment;
                AlertDialog dialog = this.dialog;

                // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
                Button button = dialog.getButton(-1);
                Button button2 = dialog.getButton(-2);
                button.setOnClickListener(new ActionClickListener(7, installSession));
                // The session is the lifecycle owner here, so state updates stop reaching the
                // buttons once that fragment is destroyed.
                installSession.viewModel.state.observe(installSession, new androidx.fragment.app.f(installSession, button, button2, dialog, 1));
                return;
            default:
                UpdateListHolder appDetailsAdapter = (UpdateListHolder) this.fragment;
                AlertDialog alertWindow = this.dialog;
                View positiveButton = alertWindow.getButton(-1);
                View negativeButton = alertWindow.getButton(-2);
                positiveButton.setOnClickListener(new SwitchClickListener(appDetailsAdapter, 8, alertWindow));
                negativeButton.setOnClickListener(new ActionClickListener(8, alertWindow));
                return;
        }
    }
}
