// Smallest declaration of the library constant that the merged ByteArrayOutputStream role of
// app.update.TextBuffer appends as its trailer. Nothing in the app uses that role.
package z9;

public final class b_2 {
    public static final byte[] a = new byte[0];

    private b_2() {
    }
}
