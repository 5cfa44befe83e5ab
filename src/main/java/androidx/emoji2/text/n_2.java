package androidx.emoji2.text;

import androidx.lifecycle.f0_2;

import java.io.File;

import ru.jalvatra.tapk.ui.activities.TvReceiveActivity;

/**
 * The app's merged three-argument runnable; {@code d} picks the job.
 */
public final class n_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int d;

    public n_2(Object a, Object b, Object c, int d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @Override
    public final void run() {
        switch (d) {
            case 3: {
                // The upload server hands a finished file over on the UI thread. From here the
                // activity owns it: an older one is deleted, and a screen that is going away or
                // whose server stopped deletes the new one instead.
                TvReceiveActivity activity = (TvReceiveActivity) ((f0_2) a).b;
                File file = (File) b;
                if (activity.isFinishing() || activity.server == null) {
                    file.delete();
                    return;
                }
                File previous = activity.receivedFile;
                if (previous != null && !previous.equals(file)) previous.delete();
                activity.receivedFile = file;
                activity.receivedName = (String) c;
                activity.updateButtons();
                activity.installButton.requestFocus();
                return;
            }
        }
    }
}
