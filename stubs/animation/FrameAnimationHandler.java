// Smallest declaration of a library internal (dynamicanimation AnimationHandler) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package animation;

import java.util.ArrayList;

public class FrameAnimationHandler {
    public final ArrayList<Object> callbacks = new ArrayList<>();
    public final collections.SimpleMap delayedStartTimes = new collections.SimpleMap();
    public float durationScale = 1f;
    public boolean listDirty;
    public DurationScaleListener durationScaleListener;
    public Dispatcher dispatcher;
    public Object scheduler;
    public Runnable frameRunnable;

    public static class Dispatcher {
        public Object owner;
    }

    public static class DurationScaleListener {
        public void unregister() {
        }
    }
}
