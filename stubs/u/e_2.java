// Smallest declaration of a library internal (constraintlayout solver string helper) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package u;

public final class e_2 {
    public static StringBuilder b(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
