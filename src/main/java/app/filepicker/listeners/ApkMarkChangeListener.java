package app.filepicker.listeners;

import android.view.View;
import android.widget.CompoundButton;

import app.filepicker.FilePickerDialog;

/**
 * Kind 1: the picker's APK checkbox switches between the folder view and the APK view, the list
 * of every APK and split archive found on the storage.
 */
public final class ApkMarkChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final FilePickerDialog dialog;
    public final int kind;

    public ApkMarkChangeListener(FilePickerDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        FilePickerDialog dialog = this.dialog;
        dialog.applyRoundedBackground(dialog.rightIcon, FilePickerDialog.contrastColor(com.bumptech.glide.e_2.resolveThemeColor(dialog.getContext(),
                ru.jalvatra.tapk.R.attr.specialColor, ru.jalvatra.tapk.R.color.coolBlue)), checked);
        if (checked) {
            dialog.fileList.setVisibility(View.GONE);
            dialog.loadApkList();
        } else {
            // A running scan is left to end unseen.
            dialog.scanGeneration.incrementAndGet();
            dialog.apkList.setVisibility(View.GONE);
            dialog.progressBar.setVisibility(View.GONE);
            dialog.progressBarBottom.setVisibility(View.GONE);
            dialog.scanStatusView.setVisibility(View.GONE);
            dialog.headerBar.setVisibility(View.GONE);
            dialog.fileList.setVisibility(View.VISIBLE);
        }
        dialog.updateCompactIconVisibility();
    }
}
