// Smallest declaration of a library internal (appcompat action-mode fade listener) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package e;

public class y_2 {
    public y_2(int kind, Object owner) {
    }
}
