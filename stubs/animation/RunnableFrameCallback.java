// Smallest declaration of a library internal (dynamicanimation frame callback) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package animation;

import android.view.Choreographer;

public class RunnableFrameCallback implements Choreographer.FrameCallback {
    public final Runnable runnable;

    public RunnableFrameCallback(Runnable runnable, int kind) {
        this.runnable = runnable;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        runnable.run();
    }
}
