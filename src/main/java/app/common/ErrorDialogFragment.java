/*
 * Shows a caller-supplied dialog, or a lazily built empty AlertDialog, and forwards cancel events
 * to an optional listener.
 */
package app.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.util.Preconditions;
import androidx.fragment.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {
public Dialog dialog;
public DialogInterface.OnCancelListener cancelListener;
public AlertDialog alertDialog;

@Override
public final void onCancel(DialogInterface dialogInterface) {
	DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
	if (onCancelListener != null) {
		onCancelListener.onCancel(dialogInterface);
	}
}

@Override
public final Dialog onCreateDialog(Bundle bundle) {
	Dialog dialog = this.dialog;
	if (dialog == null) {
		// With no supplied dialog, showing as a dialog is switched off, and one blank AlertDialog
		// is created on the first call and reused on later ones.
		setShowsDialog(false);
		if (alertDialog == null) {
			Context context = getContext();
			Preconditions.checkNotNull(context);
			alertDialog = new AlertDialog.Builder(context).create();
		}
		dialog = alertDialog;
	}
	return dialog;
}
}
