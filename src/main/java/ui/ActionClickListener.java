package ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import adb.security.WirelessAdbTask;

import app.settings.WirelessAdbFragment;

import ru.jalvatra.tapk.R;

/**
 * Click handler by kind; kind 2 is the positive button of the manual pairing dialog: it pairs
 * with the typed code and port. The code and port are checked by the pairing itself, which
 * reports a bad one as a failed pairing.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final WirelessAdbFragment fragment;
    public final EditText primaryInput;
    public final EditText secondaryInput;
    public final Context context;
    public final AlertDialog dialog;
    public final int kind;

    public ActionClickListener(WirelessAdbFragment fragment, EditText primaryInput, EditText secondaryInput,
                               Context context, AlertDialog dialog, int kind) {
        this.fragment = fragment;
        this.primaryInput = primaryInput;
        this.secondaryInput = secondaryInput;
        this.context = context;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        String code = primaryInput.getText().toString().trim();
        int port;
        try {
            port = Integer.parseInt(secondaryInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            port = -1;
        }
        dialog.dismiss();
        fragment.showStatus(R.string.wireless_adb_pairing_in_progress);
        fragment.executor.execute(new WirelessAdbTask(fragment, context.getApplicationContext(), port, code));
    }
}
