package backup;

import android.content.BroadcastReceiver;
import android.content.Context;

import adb.pairing.ConnectionInfo;
import adb.pairing.ResolveCompletionListener;
import app.jalnorix.AppPreferences;
import app.update.UpdateChecker;
import ru.jalvatra.tapk.widgets.AvailableUpdatesWidgetProvider;

/**
 * The widget's refresh, run on the provider's executor: asks the update server again, which saves
 * the cache and redraws the widgets, then ends the broadcast. A failed check redraws the widgets
 * from the cache they had, without the checking status. Kinds 1 and 2 hand a backup task's state
 * or progress from a BackupEventForwarder to its observer on the forwarder's handler thread.
 */
public final class ForwardRunnable implements Runnable {
    public final AvailableUpdatesWidgetProvider provider;
    public final Context context;
    public final BroadcastReceiver.PendingResult pendingResult;
    public final int kind;
    public final Object target;
    public final Object argument;

    public ForwardRunnable(AvailableUpdatesWidgetProvider provider, Context context, BroadcastReceiver.PendingResult pendingResult) {
        this.provider = provider;
        this.context = context;
        this.pendingResult = pendingResult;
        kind = -1;
        target = null;
        argument = null;
    }

    public ForwardRunnable(Object target, int kind, Object argument) {
        provider = null;
        context = null;
        pendingResult = null;
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((BackupCallbackForwarder) target).listener.onUri((android.net.Uri) argument);
                return;
            case 1:
                ((BackupEventForwarder) target).observer.notifyStateChanged((ConnectionInfo) argument);
                return;
            case 2:
                ((BackupEventForwarder) target).observer.notifyProgress((ResolveCompletionListener) argument);
                return;
        }
        try {
            new UpdateChecker(context, AppPreferences.getInstance(context)).fetchUpdates();
        } catch (Exception e) {
            e.printStackTrace();
            AvailableUpdatesWidgetProvider.updateAllWidgets(context, 0);
        } finally {
            // goAsync's result must be finished in every case, or the broadcast is held open.
            if (pendingResult != null) pendingResult.finish();
        }
    }
}
