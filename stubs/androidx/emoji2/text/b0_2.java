// Smallest declaration of a library internal (emoji2 TypefaceEmojiRasterizer) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package androidx.emoji2.text;

public class b0_2 {
    public int c;
}
