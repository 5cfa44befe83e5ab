package androidx.emoji2.text;

import android.util.Log;

/**
 * The app's merged one-argument runnable: a trace, a second later, of how the notification setup
 * in the settings went (1 = no battery exemption before API 23, 2 = exemption asked for,
 * 3 = notifications off).
 */
public final class NotificationSetupTrace implements Runnable {
    public final int kind;

    public NotificationSetupTrace(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        Log.d("TESTWORK", "notification setup " + kind);
    }
}
