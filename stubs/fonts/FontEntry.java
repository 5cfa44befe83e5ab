// Smallest declaration of a library internal (core FontsContractCompat.FontInfo) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package fonts;

import android.net.Uri;

public class FontEntry {
    public int resultCode;
    public Uri uri;
}
