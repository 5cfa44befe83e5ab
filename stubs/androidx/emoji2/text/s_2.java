// Smallest declaration of a library internal (emoji2 EmojiProcessor.EmojiProcessCallback) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package androidx.emoji2.text;

public interface s_2 {
    boolean a(CharSequence sequence, int start, int end, b0_2 metadata);

    Object getResult();
}
