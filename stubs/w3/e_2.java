// Smallest declaration of a library internal (a Play services task key) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package w3;

public class e_2 {
}
