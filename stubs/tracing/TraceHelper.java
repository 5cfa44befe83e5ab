// Smallest declaration of a library internal (core TraceCompat) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package tracing;

import java.lang.reflect.Method;

public final class TraceHelper {
    public static Method isTagEnabledMethod;
}
