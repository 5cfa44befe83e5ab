// Smallest declaration of a library internal (a crypto library's big-endian packing helper) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package j7;

public final class l_2 {
    /** Writes value big-endian into out at offset. */
    public static void U(long value, byte[] out, int offset) {
        for (int i = 7; i >= 0; i--) {
            out[offset + i] = (byte) value;
            value >>>= 8;
        }
    }
}
