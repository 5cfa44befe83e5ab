/*
 * Static helper that hands the path unchanged to Outline.setConvexPath.
 */
package compat2;

import android.graphics.Outline;
import android.graphics.Path;

public abstract class OutlineConvexCompat {

    public static void setConvexPath(final Outline outline, final Path path) {
        outline.setConvexPath(path);
    }

}
