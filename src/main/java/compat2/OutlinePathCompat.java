/*
 * Static helper that hands the path unchanged to Outline.setPath.
 */
package compat2;

import android.graphics.Outline;
import android.graphics.Path;

public abstract class OutlinePathCompat {

    public static void setPath(final Outline outline, final Path path) {
        outline.setPath(path);
    }
}
