package app.filepicker.listeners;

import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import app.filepicker.FilePickerDialog;

/** Kind 1: the picker's header animation runs again each time it ends, while it shows. */
public final class DrawableLoadCallback extends Animatable2Compat.AnimationCallback {
    public final FilePickerDialog dialog;
    public final int kind;

    public DrawableLoadCallback(FilePickerDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Drawable drawable) {
        dialog.headerBar.post(dialog::animateHeaderIcon);
    }
}
