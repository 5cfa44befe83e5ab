/*
 * Dialog button handler that passes the stored package name and anchor to
 * AndroidUtils.showAppInfo. In mode 0 it then ends this app's own process; any other mode makes
 * only that call.
 */
package app.listeners;

import android.view.View;

import ru.jalvatra.tapk.ui.activities.MainActivity;
import app.jalnorix.AndroidUtils;

public final class ConfirmActionListener implements android.content.DialogInterface.OnClickListener {
    public final String packageName;
    public final View anchor;
    public final MainActivity activity;

    public final int mode;

    public ConfirmActionListener(MainActivity activity, View anchor, String content, int mode) {
        this.mode = mode;
        this.anchor = anchor;
        this.activity = activity;
        // The constructor's content argument is kept as the package name that each click passes
        // on.
        this.packageName = content;
    }

    @Override
    public void onClick(android.content.DialogInterface currentEntryView, int which) {
        switch (mode) {
            case 0:
                AndroidUtils.showAppInfo(activity, anchor, packageName, true);
                // Runs only after showAppInfo returns, so that call always happens first; nothing
                // later in this handler runs once the process is killed.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            default:
                AndroidUtils.showAppInfo(activity, anchor, packageName, true);
                break;
        }
    }
}
