// Smallest declaration of a library internal (appcompat AnimatedStateListDrawableCompat's private
// FrameInterpolator) that the merged library code in drawable.FrameAnimationWrapper uses; nothing in
// the app uses that wrapper.
package drawable;

import android.animation.TimeInterpolator;

public final class FrameInterpolator implements TimeInterpolator {
    /** Frames in use; only the first frameCount entries of frameTimes count. */
    public int frameCount;
    /** Duration of each frame in milliseconds, in playback order. */
    public int[] frameTimes;
    /** Sum of the frame durations. */
    public int totalDuration;

    /** Maps elapsed time to the fraction of frames passed, so that each frame keeps its own duration. */
    @Override
    public float getInterpolation(float input) {
        int elapsed = (int) (input * totalDuration + 0.5f);
        int frame = 0;
        while (frame < frameCount && elapsed >= frameTimes[frame]) {
            elapsed -= frameTimes[frame];
            frame++;
        }
        float inFrame = frame < frameCount && totalDuration > 0 ? elapsed / (float) totalDuration : 0f;
        return frame / (float) frameCount + inFrame;
    }
}
