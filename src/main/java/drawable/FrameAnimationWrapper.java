/*
 * Plays an AnimationDrawable by animating its currentIndex property with an ObjectAnimator,
 * forward or in reverse. The animation lasts the sum of the frame durations and uses a
 * FrameInterpolator given each frame's duration.
 */
package drawable;

import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;

public final class FrameAnimationWrapper extends com.bumptech.glide.c_2 {

  public final ObjectAnimator animator;
  public final boolean oneShot;

  public FrameAnimationWrapper(AnimationDrawable animationDrawable, boolean reverse, boolean oneShot) {
    super(0);
    int fromFrame = reverse ? (animationDrawable.getNumberOfFrames() - 1) : 0;
    int toFrame = reverse ? 0 : (animationDrawable.getNumberOfFrames() - 1);
    FrameInterpolator interpolator = new FrameInterpolator();
    int frameCount = animationDrawable.getNumberOfFrames();
    interpolator.frameCount = frameCount;
    int[] existingTimes = interpolator.frameTimes;
    if (existingTimes == null || existingTimes.length < frameCount) {
      interpolator.frameTimes = new int[frameCount];
    }
    // Frame durations in playback order, summed into the total duration
    int[] frameTimes = interpolator.frameTimes;
    int totalDuration = 0;
    for (int i = 0; i < frameCount; i++) {
      // In reverse the durations are read from the last frame back; for example, durations 100, 50
      // and 200 give frameTimes 200, 50 and 100, a total of 350 ms, animating index 2 to 0.
      int duration = animationDrawable.getDuration(reverse ? frameCount - i - 1 : i);
      frameTimes[i] = duration;
      totalDuration += duration;
    }
    interpolator.totalDuration = totalDuration;
    ObjectAnimator animator = ObjectAnimator.ofInt(
        animationDrawable,
        "currentIndex",
        fromFrame, toFrame
    );
    // Auto-cancel stops this animator when another ObjectAnimator starts on the same drawable and
    // property.
    animator.setAutoCancel(true);
    animator.setDuration(interpolator.totalDuration);
    animator.setInterpolator(interpolator);
    this.animator = animator;
    this.oneShot = oneShot;
  }

  @Override
  public final void S() {
    animator.start();
  }

  @Override
  public final void T() {
    animator.cancel();
  }

  @Override
  public final boolean g() {
    return oneShot;
  }

  @Override
  public final void N() {
    // Plays the animator backwards from its current position.
    animator.reverse();
  }
}
