package drawable;

import android.graphics.drawable.Animatable;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

/**
 * With kind 0 the Animatable is driven directly. Any other kind casts it to
 * AnimatedVectorDrawableCompat, so it must be built with one, or S() and T() throw
 * ClassCastException.
 */
public final class AnimatableWrapper extends com.bumptech.glide.c_2 {

  public final int kind;
  public final Animatable animatable;

  public AnimatableWrapper(Animatable animatable, int kind) {
    super(0);
    this.kind = kind;
    this.animatable = animatable;
  }

  @Override
  public final void S() {
    switch (kind) {
      case 0: {
        animatable.start();
        return;
      }
      default: {
        ((AnimatedVectorDrawableCompat)animatable).start();
      }
    }
  }

  @Override
  public final void T() {
    switch (kind) {
      case 0: {
        animatable.stop();
        return;
      }
      default: {
        ((AnimatedVectorDrawableCompat)animatable).stop();
      }
    }
  }
}
