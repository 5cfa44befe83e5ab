// Smallest declaration of a library internal (core TypefaceCompat) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package typefaces;

import android.content.Context;
import android.graphics.Typeface;

public final class TypefaceHelper {
    public static Impl impl;

    public interface Impl {
        Typeface createFromFontInfo(Context context, androidx.core.provider.FontsContractCompat.FontInfo[] fonts, int style);
    }
}
