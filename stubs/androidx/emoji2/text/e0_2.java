// Smallest declaration of a library internal (emoji2 UnprecomputeTextOnModificationSpannable) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package androidx.emoji2.text;

public class e0_2 extends android.text.SpannableString {
    public e0_2(CharSequence text) {
        super(text);
    }
}
