package androidx.emoji2.text;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import androidx.lifecycle.f0_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.jalvatra.tapk.R;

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
            case 4: {
                // A shell installer's package arrived (a = the installer, b = the package, c = its
                // request): the install is done.
                installer.InstallerBase installer = (installer.InstallerBase) a;
                installstate.InstallLogEntry done = new installstate.InstallLogEntry();
                done.packageName = (String) b;
                done.status = 4;
                done.installPath = ((installstate.InstallRequest) c).source.getPath();
                done.updatedAt = System.currentTimeMillis();
                installer.publishState((String) b, done);
                return;
            }
            case 9: {
                // A recent file swiped away (a = the installer tab, b = its row, c = the entry):
                // the row goes, and the list is loaded again without it.
                app.settings.InstallerFragment fragment = (app.settings.InstallerFragment) a;
                if (fragment.recentList != null) fragment.recentList.removeView((android.view.View) b);
                fragment.displayedFiles.remove(c);
                if (fragment.isAdded()) fragment.loadRecentFiles();
                return;
            }
            case 6:
            case 7: {
                // A task of a batch backup ended (7 with its result, 6 with its exception): it is
                // counted, and the batch's progress goes out.
                backup.batch.BatchBackupTaskExecutor executor = (backup.batch.BatchBackupTaskExecutor) a;
                config.BackupConfig config = (config.BackupConfig) b;
                if (d == 7) {
                    ((java.util.HashMap) executor.session.context).put(config.app.packageName, c);
                    executor.results.add(c);
                } else {
                    ((java.util.HashMap) executor.session.method).put(config.app.packageName, c);
                }
                new app.listeners.TaskRunnable2(executor, 9, config).run();
                return;
            }
            case 15: {
                // An update icon for the widget: a = the application context, b = the icon URL,
                // c = its cache file. The URL leaves the pending set either way, and the widget
                // lists are asked to reload so that the new file shows.
                Context context = (Context) a;
                String url = (String) b;
                File file = (File) c;
                File partial = new File(file.getPath() + ".part");
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        try (OutputStream out = new FileOutputStream(partial)) {
                            out.write(response.body().bytes());
                        }
                        partial.renameTo(file);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    partial.delete();
                } finally {
                    synchronized (widget.ApkIconLoader.pendingUrls) {
                        widget.ApkIconLoader.pendingUrls.remove(url);
                    }
                }
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                int[] ids = manager.getAppWidgetIds(new ComponentName(context, "ru.jalvatra.tapk.widgets.AvailableUpdatesWidgetProvider"));
                manager.notifyAppWidgetViewDataChanged(ids, R.id.widget_updates_list);
                return;
            }
            case 14: {
                // A throttled notification whose 250 ms slot has come (a = the throttler, b = its
                // key, c = the notification).
                ((app.jalnorix.NotificationThrottler) a).notifier.notify((String) b, 0, (android.app.Notification) c);
                return;
            }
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
