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

    /**
     * Posting defers the start to the view's message queue, where the runnable checks that the
     * drawable is still current.
     */
    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        switch (kind) {
            case 0: {
                ImageView imageView1 = imageView;
                imageView1.post(new DrawableStartRunnable(imageView1, drawable, 0));
            } return;
            case 1: {
                ImageView imageView1 = imageView;
                imageView1.post(new DrawableStartRunnable(imageView1, drawable, 1));
            } return;
            case 2: {
                ImageView imageView1 = imageView;
                imageView1.post(new DrawableStartRunnable(imageView1, drawable, 2));
            } return;
            // Kinds 0 to 2 are passed on as they are; any other kind becomes 3.
            default: {
                ImageView imageView1 = imageView;
                imageView1.post(new DrawableStartRunnable(imageView1, drawable, 3));
            } return;
        }
    }
}
