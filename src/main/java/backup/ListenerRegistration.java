package backup;

import android.os.Handler;

/** A BackupDirectoryListener and the handler its calls are posted to. */
public final class ListenerRegistration {
    public BackupDirectoryListener listener;
    public Handler handler;
}
