/*
 * Shows finished APK scan results on the dialog, but only if scanGeneration still equals requestId
 * when the task runs. Action 0 is the first display after a full scan and switches from the
 * scanning views to the list. Any other action only swaps the adapter data, as used after a rescan
 * found changes.
 */
package app.filepicker;

import android.view.View;

import java.util.ArrayList;

public final class ListUpdateRunnable implements Runnable {

    /**
     * 0 is the first display after a scan, and any other value is a data-only refresh.
     */
    public final int action;
    public final FilePickerDialog fragment;

    public final int requestId;
    public final ArrayList files;


    public ListUpdateRunnable(FilePickerDialog filePickerDialog, int i, ArrayList arrayList, int i2) {
        this.action = i2;
        this.fragment = filePickerDialog;
        this.requestId = i;
        this.files = arrayList;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                final FilePickerDialog dialogProgress = this.fragment;
                int id = dialogProgress.scanGeneration.get();
                if (requestId != id) return;

                dialogProgress.setupApkAdapter(files);
                dialogProgress.progressBar.setVisibility(View.GONE);
                dialogProgress.scanStatusView.setVisibility(View.GONE);
                dialogProgress.headerBar.setVisibility(View.GONE);
                dialogProgress.apkList.setVisibility(View.VISIBLE);
                // The list is made visible before scrollToFirstItem is called on it.
                dialogProgress.scrollToFirstItem(dialogProgress.apkList);
                return;

            default:
                final FilePickerDialog dialogUpdate = this.fragment;
                int id2 = dialogUpdate.scanGeneration.get();
                if (requestId != id2) return;
            	dialogUpdate.setupApkAdapter(files);
                return;
        }
    }
}
