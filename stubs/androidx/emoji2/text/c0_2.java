// Smallest declaration of a library internal (emoji2 TypefaceEmojiSpan) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package androidx.emoji2.text;

public class c0_2 {
    public c0_2(b0_2 metadata) {
    }
}
