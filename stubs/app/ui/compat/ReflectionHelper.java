// Smallest declaration of a library internal (appcompat's reflective TextView getter call in its
// auto-size helper) that the merged library code in app.ui.compat.TextViewHelperBase calls;
// nothing in the app uses that class.
package app.ui.compat;

import android.util.Log;
import android.widget.TextView;

import java.lang.reflect.Method;

public final class ReflectionHelper {
    private ReflectionHelper() {
    }

    /** Calls the TextView method without arguments on target; fallback when that fails. */
    public static Object invokeMethod(Object target, String methodName, Object fallback) {
        try {
            Method method = TextView.class.getDeclaredMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Exception e) {
            Log.w("ReflectionHelper", "Failed to invoke TextView#" + methodName + "() method", e);
            return fallback;
        }
    }
}
