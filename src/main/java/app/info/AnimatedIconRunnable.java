/*
 * Keeps an ImageView's animated drawable replaying: each run starts the drawable if it is
 * Animatable and posts itself on the view again 1500 ms later, so one post starts a repeating
 * cycle. The cycle ends on the first run that finds the view not visible or the drawable not
 * Animatable, and nothing here restarts it. The mode field picks a switch branch, but all three
 * branches perform the same steps.
 */
package app.info;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class AnimatedIconRunnable implements Runnable {
    public final int mode;
    public final ImageView view;

    public AnimatedIconRunnable(ImageView imageView, int mode) {
        this.mode = mode;
        this.view = imageView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ImageView imageView = this.view;
                // Visibility 0 is View.VISIBLE; both INVISIBLE and GONE end the loop here.
                if (imageView.getVisibility() != 0) {
                    return;
                }
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                    // Posting this same instance again is what makes the animation repeat.
                    imageView.postDelayed(this, 1500L);
                    return;
                }
                return;
            }
            case 1: {
                ImageView imageView = this.view;
                if (imageView.getVisibility() != 0) {
                    return;
                }
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                    imageView.postDelayed(this, 1500L);
                    return;
                }
                return;
            }
            default: {
                ImageView imageView = this.view;
                if (imageView.getVisibility() != 0) {
                    return;
                }
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                    imageView.postDelayed(this, 1500L);
                    return;
                }
                return;
            }
        }
    }
}
