// Smallest declaration of a library internal (Play services AppSet exception) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package q3;

public class d_2 extends Exception {
    public d_2(String message) {
        super(message);
    }
}
