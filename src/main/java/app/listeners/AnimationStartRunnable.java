/*
 * Starts the animation of an ImageView's current drawable, but only when that drawable implements
 * Animatable. The constructor stores the view and an int kind, and run does the work later, on
 * whatever thread calls it.
 */
package app.listeners;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import ru.jalvatra.tapk.ui.activities.info.CertificateActivity;
import ru.jalvatra.tapk.ui.activities.info.IntentsActivity;
import ru.jalvatra.tapk.ui.activities.info.ServicesActivity;

public final class AnimationStartRunnable implements Runnable
{
    public final ImageView imageView;
    public final int kind;

    public AnimationStartRunnable(ImageView imageView, int kind)
    {
        this.kind = kind;
        this.imageView = imageView;
    }

    @Override
    public final void run()
    {
        int kind = this.kind;
        ImageView imageView = this.imageView;
        Drawable drawable;

        // Each branch reads the drawable when run executes, not when the runnable is built, so a
        // drawable set after construction is the one started. Kinds 0, 1, 2 and any other value
        // all take the same steps.
        switch (kind) {
        case 0:
            drawable = imageView.getDrawable();

            // instanceof is false for null, so a view with no drawable, or a drawable that is not
            // Animatable, is left untouched.
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }

            return;
        case 1:
            drawable = imageView.getDrawable();

            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }

            return;
        case 2:
            drawable = imageView.getDrawable();

            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }

            return;
        default:
            drawable = imageView.getDrawable();

            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }

            return;
        }
    }
}
