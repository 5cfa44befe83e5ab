/*
 * Static helpers that choose between platform APIs by Build.VERSION.SDK_INT, covering locus IDs,
 * drawable colors and layering, outline clipping, tinting and a trace-enabled check. The methods
 * are independent of one another except isTraceEnabled, which caches a reflected method and a tag
 * value in the two static fields so the lookup runs once per process.
 */
package compat;

import android.content.LocusId;
import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ColorStateListDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Trace;
import android.util.Log;

import compat2.OutlineConvexCompat;
import compat2.OutlinePathCompat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class CompatHelper {

    /**
     * Cached Trace.isTagEnabled(long), filled lazily by isTraceEnabled; while it is null, that
     * method first tries the public Trace.isEnabled().
     */
    public static Method isTagEnabledMethod;
    /**
     * Value of Trace.TRACE_TAG_APP, read in the same step that fills isTagEnabledMethod and passed
     * to it on every call.
     */
    public static long traceTagApp;

    public static String getLocusIdString(LocusId locusId) {
        return locusId.getId();
    }

    public static LocusId newLocusId(String id) {
        return new LocusId(id);
    }

    /**
     * Gives a one-color list for a ColorDrawable, the drawable's own list for a
     * ColorStateListDrawable on API 29 and up, and null for anything else.
     */
    public static ColorStateList getColorStateList2(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            return ColorStateList.valueOf(((ColorDrawable) drawable).getColor());
        }
        if (Build.VERSION.SDK_INT < 29 || !(drawable instanceof ColorStateListDrawable)) {
            return null;
        }
        return ((ColorStateListDrawable) drawable).getColorStateList();
    }

    /**
     * API 30 and up accepts any path; on API 29 the IllegalArgumentException for a rejected path
     * is swallowed; below 29 only convex paths are passed, and others leave the outline untouched.
     */
    public static void clipOutlineToPath(Outline outline, Path path) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 30) {
            OutlinePathCompat.setPath(outline, path);
        } else if (sdkInt >= 29) {
            try {
                OutlineConvexCompat.setConvexPath(outline, path);
            } catch (IllegalArgumentException e) {
                // Ignore.
            }
        } else if (path.isConvex()) {
            OutlineConvexCompat.setConvexPath(outline, path);
        }
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colorStateList, PorterDuff.Mode mode) {
        boolean shouldMutate = Build.VERSION.SDK_INT < 23;
        if (drawable == null) {
            return null;
        }
        if (colorStateList != null) {
            // Mutating the wrapped drawable keeps tint mode changes from reaching other drawables
            // that share its constant state.
            Drawable mutate = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable).mutate();
            if (mode != null) {
                mutate.setTintMode(mode);
            }
            return mutate;
        }
        if (shouldMutate) {
            drawable.mutate();
        }
        return drawable;
    }

    /**
     * Stacks drawable2 over drawable, centred and shrunk to fit inside the base's intrinsic size
     * while keeping its aspect ratio; a null argument returns the other one.
     */
    public static Drawable layerDrawables(Drawable drawable, Drawable drawable2) {
        if (drawable == null) {
            return drawable2;
        }
        if (drawable2 == null) {
            return drawable;
        }
        int intrinsicWidth = drawable2.getIntrinsicWidth();
        // -1 means no intrinsic size, so the base's dimension is used instead.
        if (intrinsicWidth == -1) {
            intrinsicWidth = drawable.getIntrinsicWidth();
        }
        int intrinsicHeight = drawable2.getIntrinsicHeight();
        if (intrinsicHeight == -1) {
            intrinsicHeight = drawable.getIntrinsicHeight();
        }
        if (intrinsicWidth > drawable.getIntrinsicWidth() || intrinsicHeight > drawable.getIntrinsicHeight()) {
            float f = (float) intrinsicWidth / intrinsicHeight;
            // Example: base 100x100 and overlay 200x100 give f = 2.0 against a base ratio of 1.0,
            // so width becomes 100 and height 100 / 2 = 50.
            if (f >= (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight()) {
                intrinsicHeight = (int) (drawable.getIntrinsicWidth() / f);
                intrinsicWidth = drawable.getIntrinsicWidth();
            } else {
                intrinsicWidth = (int) (f * drawable.getIntrinsicHeight());
                intrinsicHeight = drawable.getIntrinsicHeight();
            }
        }
        if (Build.VERSION.SDK_INT >= 23) {
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawable, drawable2});
            layerDrawable.setLayerSize(1, intrinsicWidth, intrinsicHeight);
            // 17 is Gravity.CENTER, centring the overlay layer within the base.
            layerDrawable.setLayerGravity(1, 17);
            return layerDrawable;
        }
        LayerDrawable layerDrawable2 = new LayerDrawable(new Drawable[]{drawable, drawable2});
        // Before API 23 the same centring is done with insets; in the 100x50 example they are 0
        // horizontally and 25 vertically.
        int max = Math.max((drawable.getIntrinsicWidth() - intrinsicWidth) / 2, 0);
        int max2 = Math.max((drawable.getIntrinsicHeight() - intrinsicHeight) / 2, 0);
        layerDrawable2.setLayerInset(1, max, max2, max, max2);
        return layerDrawable2;
    }

    /**
     * Reports whether app tracing is on, first via Trace.isEnabled(); if that API is missing, the
     * linkage errors fall through to reflection.
     */
    public static boolean isTraceEnabled() {
        try {
            Method method = isTagEnabledMethod;
            if (method == null) {
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError e1) {
        } catch (NoClassDefFoundError e2) {
        }
        try {
            Method method2 = isTagEnabledMethod;
            if (method2 == null) {
                Class cls = Trace.class;
                Field field = cls.getField("TRACE_TAG_APP");
                traceTagApp = field.getLong(null);
                // Looked up only once; later calls reuse the cached method and tag.
                isTagEnabledMethod = cls.getMethod("isTagEnabled", Long.TYPE);
            }
            return (boolean) (Boolean) isTagEnabledMethod.invoke(null, traceTagApp);
        } catch (Exception e) {
            // Lookup or access failures are logged at verbose level and reported as disabled.
            if (!(e instanceof InvocationTargetException)) {
                Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
                return false;
            }
            // An exception thrown inside isTagEnabled itself is rethrown as is if unchecked,
            // otherwise wrapped in a RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw ((RuntimeException) cause);
            }
            throw new RuntimeException(cause);
        }
    }
}
