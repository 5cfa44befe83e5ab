/*
 * Sets scanStatusView to a formatted string resource and shows it, but only if scanGeneration
 * still equals requestId when the task runs.
 */
package app.filepicker;

import android.view.View;

public final class StatusTextRunnable implements Runnable {


    public final FilePickerDialog fragment;
    public final int requestId;
    public final int resId;
    public final Object[] formatArgs;


    public StatusTextRunnable(FilePickerDialog filePickerDialog, int i, int i2, Object[] formatArgs) {
        this.fragment = filePickerDialog;
        this.requestId = i;
        this.resId = i2;
        this.formatArgs = formatArgs;
    }

    @Override
    public final void run() {
        int current = this.fragment.scanGeneration.get();
        if (this.requestId != current) {
            return;
        }
        // formatArgs is passed as the varargs array, so its elements fill the placeholders of
        // resId in order.
        this.fragment.scanStatusView.setText(this.fragment.getContext().getString(this.resId, this.formatArgs));
        this.fragment.scanStatusView.setVisibility(View.VISIBLE);
    }
}
