/*
 * Switches the dialog into one of two scanning states. Action 0 shows the indeterminate
 * progressBar, the animated header and the searching message, and hides the APK list. Any other
 * action hides the header and shows the indeterminate progressBarBottom, which FileListRunnable's
 * default action later hides. It checks no scan generation.
 */
package app.filepicker;

import android.view.View;

import ru.jalvatra.tapk.R;

public final class ScanStatusRunnable implements Runnable {
	public final int action;
    public final FilePickerDialog fragment;


    public ScanStatusRunnable(FilePickerDialog filePickerDialog, int i) {
    	this.action = i;
        this.fragment = filePickerDialog;
    }

    @Override
    public final void run() {
    	switch (action) {
    		case 0:
    			final FilePickerDialog notifyScanning = this.fragment;
    	        notifyScanning.progressBar.setVisibility(View.VISIBLE);
    	        notifyScanning.progressBar.setIndeterminate(true);
    	        notifyScanning.progressBar.setProgress(0);
    	        notifyScanning.headerBar.setVisibility(View.VISIBLE);
    	        notifyScanning.animateHeaderIcon();
    	        notifyScanning.scanStatusView.setText(R.string.scan_status_searching);
    	        notifyScanning.scanStatusView.setVisibility(View.VISIBLE);
    	        notifyScanning.apkList.setVisibility(View.GONE);
    			return;
    		default:
    	        final FilePickerDialog correcteuiShown = this.fragment;
    	        correcteuiShown.headerBar.setVisibility(View.GONE);
    	        correcteuiShown.progressBarBottom.setIndeterminate(true);
    	        correcteuiShown.progressBarBottom.setVisibility(View.VISIBLE);

    	}

    }
}
