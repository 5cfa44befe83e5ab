// Smallest declaration of a library internal (constraintlayout solver ArrayRow) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package u;

public class d_2 {
}
