/*
 * Spaces out notification posts, sending through notifier or deferring through handler, so both
 * fields must be set first. lastPostTime holds the last post or reserved slot.
 */
package app.jalnorix;

import android.app.Notification;
import android.os.Handler;
import android.os.SystemClock;

import androidx.core.app.NotificationManagerCompat;

public final class NotificationThrottler {
    public static NotificationThrottler instance;

    public NotificationManagerCompat notifier;
    public Handler handler;
    public long lastPostTime;

    // Posts at most one notification per 250 ms; throttled calls are rescheduled unless notifyDone is set
    public final synchronized void notifyThrottled(final String key, final Notification notification, boolean notifyDone) {
        long now = SystemClock.uptimeMillis();
        // E.g. with lastPostTime at 1000, a call at 1100 is scheduled for 1250 and moves
        // lastPostTime there; a call at 1150 then sees a negative gap and gets 1500.
        if (now - lastPostTime < 250) {
            if (!notifyDone) {
                handler.postAtTime(
                        new androidx.emoji2.text.n_2(this, key, notification, 14),
                        lastPostTime + 250
                );
                lastPostTime += 250;
            }
        } else {
            lastPostTime = SystemClock.uptimeMillis();
            notifier.notify(key, 0, notification);
        }
    }
}
