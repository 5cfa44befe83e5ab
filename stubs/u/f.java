// Smallest declaration of a library internal (constraintlayout solver SolverVariable) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package u;

public class f {
    public float[] h = new float[9];
}
