// Smallest declaration of a library internal (a Material span factory) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package b5;

public class f {
}
