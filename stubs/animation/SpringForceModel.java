// Smallest declaration of a library internal (dynamicanimation SpringForce) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package animation;

public abstract class SpringForceModel {
    public double finalPosition;
    public double velocityThreshold;
    public double valueThreshold;

    public abstract SpringState updateValues(double value, double velocity, long deltaT);
}
