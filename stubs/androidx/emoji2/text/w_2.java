// Smallest declaration of a library internal (emoji2 FontRequestEmojiCompatConfig.FontRequestMetadataLoader) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package androidx.emoji2.text;

import android.content.Context;

public abstract class w_2 {
    public Context a;
    public final Object d = new Object();
    public Object h;

    public abstract androidx.core.provider.FontsContractCompat.FontInfo d();

    public abstract void a();
}
