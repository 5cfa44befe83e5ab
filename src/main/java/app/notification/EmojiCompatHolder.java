/*
 * Keeps one p_2 per process. It is built on the first request and returned to every later caller,
 * with both steps done under a lock on the holder.
 */
package app.notification;

import android.content.Context;

import androidx.emoji2.text.p_2;

public final class EmojiCompatHolder {
  // Lazily created, process-wide instance.
  public static final EmojiCompatHolder INSTANCE = new EmojiCompatHolder();
  public p_2 emojiCompat = null;

  public static p_2 getEmojiCompat(Context context) {
    synchronized (INSTANCE) {
      if (INSTANCE.emojiCompat == null) {
        // The application context is used when present; the caller's context is used only when
        // that is null.
        Context atx =
            (context.getApplicationContext() != null)
                ? context.getApplicationContext()
                : context;
        INSTANCE.emojiCompat =
            new p_2(
                atx,
                16,
                false);
      }
      return INSTANCE.emojiCompat;
    }
  }
}
