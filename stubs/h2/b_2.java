// Smallest declaration of a library internal (Glide DiskCacheWriteLocker.WriteLock) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package h2;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class b_2 {
    public final Lock a = new ReentrantLock();
    public int b;
}
