// Smallest declaration of a library internal (dynamicanimation DynamicAnimation.MassState) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package animation;

public class SpringState {
    public float value;
    public float velocity;
}
