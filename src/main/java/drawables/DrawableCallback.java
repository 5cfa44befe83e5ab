package drawables;

import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

/**
 * Animation callback of an animated drawable that hands the drawable on when a run ends, so that
 * the listener may start it again.
 */
public abstract class DrawableCallback extends Animatable2Compat.AnimationCallback {

    @Override
    public void onAnimationEnd(Drawable drawable) {
        onDrawableLoaded(drawable);
    }

    public abstract void onDrawableLoaded(Drawable drawable);
}
