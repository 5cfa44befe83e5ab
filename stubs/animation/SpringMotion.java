// Smallest declaration of a library internal (dynamicanimation SpringAnimation) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package animation;

import java.util.ArrayList;

public abstract class SpringMotion {
    public long lastFrameTime;
    public float value;
    public float velocity;
    public boolean endRequested;
    public float pendingPosition = Float.MAX_VALUE;
    public SpringForceModel spring;
    public final ArrayList<Object> endListeners = new ArrayList<>();
    public boolean running;
    public boolean startValueSet;

    public static FrameAnimationHandler getHandler() {
        throw new UnsupportedOperationException();
    }

    public abstract void setPropertyValue(float value);
}
