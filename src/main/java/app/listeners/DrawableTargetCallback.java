/*
 * When a drawable finishes loading, posts a DrawableStartRunnable to the image view's queue
 * instead of starting the animation directly. Kinds 0 to 2 pass their own value, and any other
 * kind becomes 3.
 */
package app.listeners;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import drawables.DrawableCallback;

public final class DrawableTargetCallback extends DrawableCallback {
    public final int kind;
    public final ImageView imageView;

    public DrawableTargetCallback(ImageView imageView, int kind) {
        super();
        this.kind = kind;
        this.imageView = imageView;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        switch (kind) {
            case 0: {
                // post runs the check later on the UI thread, after the view has had a chance to
                // apply the new drawable.
                imageView.post(new DrawableStartRunnable(imageView, drawable, 0));
            } return;
            case 1: {
                imageView.post(new DrawableStartRunnable(imageView, drawable, 1));
            } return;
            case 2: {
                imageView.post(new DrawableStartRunnable(imageView, drawable, 2));
            } return;
            default: {
                imageView.post(new DrawableStartRunnable(imageView, drawable, 3));
            } return;
        }
    }
}
