// Smallest declaration of a library internal (core ActivityRecreator) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package compat;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ContextPermissions {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Method relaunchMethod;
    public static Method performStopThreeArgs;
    public static Method performStopTwoArgs;
    public static Field tokenField;
    public static Field mainThreadField;
}
