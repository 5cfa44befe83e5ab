/*
 * Starts an animatable drawable on the UI thread, but only if the image view still holds that
 * exact drawable and is visible. Between posting and running, the view may have received another
 * image or been hidden, and in either case nothing is started. The four kinds run identical code.
 * The drawable must implement Animatable, or the cast throws.
 */
package app.listeners;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import android.graphics.drawable.Animatable;

public final class DrawableStartRunnable implements Runnable {
    /**
     * Carried through from DrawableTargetCallback; it does not change what run does.
     */
    public final int kind;
    public final ImageView imageView;
    public final Drawable drawable;

    public DrawableStartRunnable(ImageView imageView, Drawable drawable, int kind) {
        this.kind = kind;
        this.imageView = imageView;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Drawable boundDrawable = imageView.getDrawable();
                // == compares identity, so an equal but different drawable instance in the view
                // does not count as a match.
                if (boundDrawable == drawable && imageView.getVisibility() == View.VISIBLE) {
                    ((Animatable) drawable).start();
                }
                return;
            }
            case 1: {
                Drawable boundDrawable = imageView.getDrawable();
                if (boundDrawable == drawable && imageView.getVisibility() == View.VISIBLE) {
                    ((Animatable) drawable).start();
                }
                return;
            }
            case 2: {
                Drawable boundDrawable = imageView.getDrawable();
                if (boundDrawable == drawable && imageView.getVisibility() == View.VISIBLE) {
                    ((Animatable) drawable).start();
                }
                return;
            }
            default: {
                Drawable boundDrawable = imageView.getDrawable();
                if (boundDrawable == drawable && imageView.getVisibility() == View.VISIBLE) {
                    ((Animatable) drawable).start();
                }
                return;
            }
        }
    }
}
