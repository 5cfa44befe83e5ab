package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import ui.ActionClickListener;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final WirelessAdbFragment fragment;
    public final e.l_2 dialog;
    public final EditText primaryInput;
    public final EditText secondaryInput;
    public final Context context;

    public DialogShowListener(
            WirelessAdbFragment fragment,
            e.l_2 dialog,
            EditText primaryInput,
            EditText secondaryInput,
            Context context) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.primaryInput = primaryInput;
        this.secondaryInput = secondaryInput;
        this.context = context;
    }

    /**
     * Runs once the dialog is showing. -1 is DialogInterface.BUTTON_POSITIVE.
     */
    @Override
    public final void onShow(DialogInterface dialog) {
        e.l_2 alertDialog = this.dialog;
        alertDialog.f(-1).setOnClickListener(
                new ActionClickListener(fragment, primaryInput, secondaryInput, context, alertDialog, 2));
    }
}
