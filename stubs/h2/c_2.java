// Smallest declaration of a library internal (Glide DiskCacheWriteLocker.WriteLockPool) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package h2;

public class c_2 {
    public c_2(int kind) {
    }

    public void b(b_2 lock) {
    }
}
