// Smallest declaration of a library internal (collection ContainerHelpers) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package r;

public final class h_2 {
    public static final Object a = new Object();
}
