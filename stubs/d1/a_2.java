// Smallest declaration of a library internal (emoji2 EmojiEditableFactory) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package d1;

import android.text.Editable;

public class a_2 extends Editable.Factory {
    public static final Object a = new Object();
    public static a_2 b;
    public static Class<?> c;
}
