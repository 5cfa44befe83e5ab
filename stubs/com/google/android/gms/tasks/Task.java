// Smallest declaration of a library internal (Google Play services Task, not served by a reachable registry) that the merged library code in
// app.util.TypedHolder and adb.pairing.ResolveCompletionListener compiles against; the app's own jobs never run that branch.
package com.google.android.gms.tasks;

public abstract class Task<T> {
    /** isSuccessful, as adb.pairing.ResolveCompletionListener calls it. */
    public abstract boolean c();

    /** getException, as adb.pairing.ResolveCompletionListener calls it. */
    public abstract Exception a();

    /** getResult, as the success branch of app.listeners.TaskRunnable calls it. */
    public abstract T b();
}
