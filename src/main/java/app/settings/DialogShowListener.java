/*
 * Wires the positive button of a wireless ADB input dialog once the dialog is shown, handing the
 * fragment, both text fields, the context and the dialog to an ActionClickListener with action 2.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import ui.ActionClickListener;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final WirelessAdbFragment fragment;
    public final AlertDialog dialog;
    public final EditText primaryInput;
    public final EditText secondaryInput;
    public final Context context;

    public DialogShowListener(
            WirelessAdbFragment fragment,
            AlertDialog dialog,
            EditText primaryInput,
            EditText secondaryInput,
            Context context) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.primaryInput = primaryInput;
        this.secondaryInput = secondaryInput;
        this.context = context;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        AlertDialog alertDialog = this.dialog;
        // The button exists only after the dialog is shown, so it is wired here; -1 is
        // BUTTON_POSITIVE. Replacing its click listener also replaces the default handler that
        // would dismiss the dialog on every click.
        alertDialog.getButton(-1).setOnClickListener(
                new ActionClickListener(fragment, primaryInput, secondaryInput, context, alertDialog, 2));
    }
}
