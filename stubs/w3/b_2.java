// Smallest declaration of a library internal (Play services OnCompleteListener) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package w3;

import com.google.android.gms.tasks.Task;

public interface b_2 {
    void onComplete(Task<?> task);
}
