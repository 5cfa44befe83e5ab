/*
 * Runs one of many small, unrelated jobs chosen by taskType, and casts target and payload to
 * whatever classes that job expects. Several jobs chain: type 0 calls fetchUpdates and posts a new
 * TaskRunnable2 of type 1 on activity.mainHandler to set the update badge. Types 12 and 16 query
 * WirelessAdbShell and post only the boolean answer on AndroidUtils.mainHandler. Other jobs update
 * views, show snackbars and dialogs, rewrite backup rows through Room, copy streams, report backup
 * progress, or forward to another callback. Whoever builds an instance must pair each taskType
 * with matching target and payload classes, since a mismatch only fails inside run with a
 * ClassCastException.
 */
package app.listeners;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.snackbar.Snackbar;

import io.appmetrica.analytics.impl.Dg;
import io.appmetrica.analytics.impl.L0;
import io.appmetrica.analytics.impl.Ob;
import io.appmetrica.analytics.impl.V;
import io.appmetrica.analytics.impl.nd;
import io.appmetrica.analytics.impl.sg;
import io.appmetrica.analytics.impl.tg;
import io.appmetrica.analytics.plugins.PluginErrorDetails;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.backup2.impl.BackupService2;
import ru.jalvatra.tapk.common.AppDatabase;
import ru.jalvatra.tapk.ui.activities.MainActivity;
import ru.jalvatra.tapk.ui.activities.TvExportActivity;
import ru.jalvatra.tapk.ui.activities.info.ChangeLogActivity;

import app.update.UpdateChecker;
import app.update.TextBuffer;
import app.jalnorix.AppPreferences;
import app.jalnorix.AndroidUtils;
import app.jalnorix.BackgroundTask;
import app.settings.MainSettingsFragment;
import app.settings.AdvancedSettingsFragment;
import app.settings.InstallerFragment;
import app.settings.WirelessAdbFragment;
import app.settings.PairingResultRunnable;
import app.backup.BackupDao;
import app.backup.BackupRepository;
import app.backup.BackupStatement;
import app.wireless.WirelessAdbShell;
import app.http.UpdateInfo;
import adb.pairing.MediaMetadata;
import adb.pairing.MultiBackupResult;
import adb.pairing.ResolveCompletionListener;
import adb.security.StatusRunnable;
import backup.SingleBackupTask;
import backup.BackupCallbackForwarder;
import backup.MultiBackupCallback;
import backup.batch.BatchBackupTaskExecutor;
import config.BackupConfig;
import backup.config.BackupQueue;
import backup.BackupInfo;
import results.BackupResult;
import backup.storage.BackupStorage;
import installer.InstallerSessionCallback;
import installstate.InstallLogEntry;
import app.updates.UpdateItem;

public final class TaskRunnable2 implements Runnable {
    /**
     * Values 0 to 28 each have a case in run; any other value runs the default branch, which
     * forwards a BackupResult.
     */
    public final int taskType;
    public final Object target;
    /**
     * Its class depends on taskType, e.g. TextBuffer for 1, Uri for 2, and ArrayList for 6 and 8.
     */
    public final Object payload;


    /**
     * The argument order is target, taskType, payload, unlike the field order, so the type 1 post
     * in run is written new TaskRunnable2(activity, 1, result).
     */
    public TaskRunnable2(Object target, int taskType, Object payload) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }


    @Override
    public final void run() {
        switch (taskType) {
            case 0 -> {
                MainActivity activity = (MainActivity) target;
                AppPreferences prefs = (AppPreferences) payload;


                UpdateChecker updateChecker = new UpdateChecker(activity, prefs);
                try {
                    TextBuffer result = updateChecker.fetchUpdates();
                    activity.mainHandler.post(new TaskRunnable2(activity, 1, result));
                } catch (Exception e) {
                    // Any exception from fetchUpdates, not only I/O, is caught here. It is printed
                    // and logged under TET000, and no type 1 job is posted, so the badge keeps its
                    // last state.
                    e.printStackTrace();
                    Log.d("TET000", "ERROR");
                }
            }
            case 1 -> {
                MainActivity activity = (MainActivity) target;
                TextBuffer result = (TextBuffer) payload;

                // result.size is taken as the update count shown on the badge.
                int updateCount = result.size;

                // getOrCreateBadge reuses the badge on the update menu item, so the colours are
                // set again on each run and the count below replaces the old one.
                BadgeDrawable badge = activity.bottomNav.getOrCreateBadge(R.id.menu_update);
                int color = activity.getApplicationContext().getResources().getColor(R.color.tbxRed);
                badge.setBackgroundColor(color);
                int color1 = activity.getApplicationContext().getResources().getColor(R.color.colorPureWhite);
                badge.setBadgeTextColor(color1);
                // A positive count is shown as is, and Math.max keeps it at least 0. Zero or a
                // negative count clears the number and hides the badge.
                if (updateCount > 0) {
                    int number = updateCount;
                    number = Math.max(0, number);
                    badge.setNumber(number);
                    badge.setVisible(true);
                } else {
                    badge.clearNumber();
                    badge.setVisible(false);
                }

                // hasTrailer also refreshes the device info summary through the static
                // MainSettingsFragment.instance. Any exception there, including a
                // NullPointerException when instance is null, is swallowed.
                if (result.hasTrailer) {
                    try {
                        MainSettingsFragment.instance.updateDeviceInfoSummary();
                    } catch (Exception ignored) {
                    }
                }
            }
            case 2 -> {
                TvExportActivity activity = (TvExportActivity) target;
                Uri uri = (Uri) payload;


                // Copies the export file to the chosen Uri in 16 KiB chunks; try-with-resources
                // closes both streams however the block ends.
                try (FileInputStream fis = new FileInputStream(activity.exportFile);
                     OutputStream fos = activity.getContentResolver().openOutputStream(uri)) {
                    // openOutputStream may return null, and turning that into an IOException
                    // routes it to the same failure status 1 as read or write errors.
                    if (fos == null) {
                        throw new IOException("Could not open export destination");
                    }
                    byte[] buf = new byte[16 * 1024];
                    int len;
                    while ((len = fis.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    // Status 0 is posted to the UI thread only after the loop has copied every
                    // byte.
                    activity.runOnUiThread(new TvExportStatusRunnable(activity, 0));
                } catch (IOException e) {
                    activity.runOnUiThread(new TvExportStatusRunnable(activity, 1));
                }
            }
            case 3 -> {
                UpdatesFragment fragment = (UpdatesFragment) target;
                UpdateItem observedInstalledUpdate = (UpdateItem) payload;


                View parentView = fragment.getView();
                String notificationOnInstallation = observedInstalledUpdate.name + " " + fragment.getString(R.string.updater_some_updated);
                // Duration 0 is Snackbar.LENGTH_LONG, and the snackbar view is moved 180 pixels up
                // before show.
                Snackbar snackbar = Snackbar.make(parentView, notificationOnInstallation, 0);
                snackbar.getView().setTranslationY(-180);
                snackbar.show();


            }
            case 4 -> {
                UpdatesFragment fragment = (UpdatesFragment) target;
                String text = (String) payload;

                // Stops if the fragment is detached or has no view or activity, since every lookup
                // below needs the inflated view.
                if (!fragment.isAdded() || fragment.getView() == null || fragment.getActivity() == null)
                    return;
                View parentView = fragment.getView();

                TextView errTextView = parentView.findViewById(R.id.err);
                View blankView = parentView.findViewById(R.id.err_blank);
                View progressBarView = parentView.findViewById(R.id.bar);
                View backgroundView = parentView.findViewById(R.id.background_color);

                blankView.setVisibility(View.GONE);
                progressBarView.setVisibility(View.GONE);
                // When updatesContainer already has rows, the background becomes translucent black
                // (#80000000, alpha 0x80). When the container is null or empty, the fragment's own
                // background colour is used.
                boolean hasContent = fragment.updatesContainer != null
                        && fragment.updatesContainer.getChildCount() > 0;
                backgroundView.setBackgroundColor(
                        hasContent
                                ? Color.parseColor("#80000000")
                                : fragment.getBackgroundColor()
                );
                errTextView.setVisibility(View.VISIBLE);
                errTextView.setText(text);

            }
            case 5 -> {
                InstallerFragment installerFragment;
                InstallerSessionCallback sessionCallback = (InstallerSessionCallback) target;
                InstallLogEntry entry = (InstallLogEntry) payload;

                // Nothing happens when the owning fragment is null or canHide rejects the entry;
                // otherwise the session id joins hiddenSessionIds.
                if ((installerFragment = sessionCallback.owner.fragment) == null || !InstallerFragment.canHide(entry)) return;
                installerFragment.hiddenSessionIds.add(entry.sessionId);
                // A new HashSet copy is stored under hidden_installer_session_ids, so the saved
                // set does not share the live collection, and apply writes it asynchronously.
                // refreshSessions then redraws from the fragment's current sessions.
                installerFragment.preferences.edit().putStringSet("hidden_installer_session_ids", new HashSet<>(installerFragment.hiddenSessionIds)).apply();
                installerFragment.refreshSessions(installerFragment.sessions);

            }
            case 6 -> {
                ChangeLogActivity activity = (ChangeLogActivity) target;

                ArrayList data = (ArrayList) payload;


                if (activity.isFinishing() || activity.isDestroyed()) return; //check is activity valid

                activity.recyclerView.setVisibility(View.VISIBLE);

                // The adapter list is replaced wholesale, so notifyDataSetChanged rebinds all rows
                // instead of a ranged notify.
                activity.adapter.data = data;
                activity.adapter.notifyDataSetChanged();
            }
            case 7 -> {
                e.t_2 serialExecutor = (e.t_2) target;
                Runnable toRun = (Runnable) payload;

                // b() is called on serialExecutor whether toRun returns or throws; an exception
                // from toRun still propagates once b() has returned.
                try {
                    toRun.run();
                } finally {
                    serialExecutor.b();
                }
            }
            case 8 -> {
                BatchBackupTaskExecutor batchExecutor = (BatchBackupTaskExecutor) target;
                ArrayList results = (ArrayList) payload;

                // The batch session keeps its state in these fields, cast as used here: idleFuture
                // is the listener, executor the String handed to the result, context the succeeded
                // map, method the failed map and scheduler the BackupQueue.
                MultiBackupCallback listener = (MultiBackupCallback) batchExecutor.session.idleFuture;

                // Code 4 carries the full succeeded and failed maps plus the results list, while
                // type 9 sends code 3 with counts only.
                MultiBackupResult multiResult = new MultiBackupResult((String) batchExecutor.session.executor, 4);
                multiResult.succeeded = (HashMap) batchExecutor.session.context;
                multiResult.failed = (HashMap) batchExecutor.session.method;
                multiResult.results = results;
                listener.u(multiResult);
            }
            case 9 -> {
                BatchBackupTaskExecutor batchExecutor = (BatchBackupTaskExecutor) target;
                BackupConfig lastConfig = (BackupConfig) payload;

                MultiBackupCallback listener = (MultiBackupCallback) batchExecutor.session.idleFuture;

                MultiBackupResult multiResult = new MultiBackupResult((String) batchExecutor.session.executor, 3);
                multiResult.lastConfig = lastConfig;
                // The counts are taken at this moment. For example, 10 queued items with 3 in the
                // succeeded map and 1 in the failed map give total 10, succeededCount 3 and
                // failedCount 1.
                multiResult.total = ((BackupQueue) batchExecutor.session.scheduler).items.size();
                multiResult.succeededCount = ((HashMap) batchExecutor.session.context).size();
                multiResult.failedCount = ((HashMap) batchExecutor.session.method).size();
                listener.u(multiResult);
            }
            case 10 -> {
                SingleBackupTask task = (SingleBackupTask) target;
                BackupResult result = (BackupResult) payload;

                // Listener type 7 marks a task run by BatchBackupTaskExecutor, whose payload is a
                // BackupConfig; any other type reports to a MultiBackupCallback under a String
                // key.
                switch (task.listener.type) {

                    case 7 -> {
                        BackupConfig config = (BackupConfig) task.listener.payload;
                        Log.d("BatchBackupTaskExecutor", "App backup success: " + config.appInfo.name);
                        BatchBackupTaskExecutor batchExecutor = (BatchBackupTaskExecutor) task.listener.delegate;
                        // The n_2 job with code 7 is posted only while session is non-null, but
                        // runNext is called either way, so the batch moves to its next item even
                        // without a session.
                        if (batchExecutor.session != null)
                            batchExecutor.handler.post(new androidx.emoji2.text.n_2(batchExecutor, config, result, 7));
                        batchExecutor.runNext();
                    }
                    default -> {
                        MultiBackupCallback callback = (MultiBackupCallback) task.listener.delegate;
                        String key = (String) task.listener.payload;
                        // Status 5 with two zero values and the result goes to t, and then the
                        // same result goes to r.
                        callback.t(new ResolveCompletionListener(key, 5, 0L, 0L, result));
                        callback.r(result);
                    }
                }

            }
            case 11 -> {
                SingleBackupTask task = (SingleBackupTask) target;
                Exception exception = (Exception) payload;

                switch (task.listener.type) {

                    case 7 -> {
                        BackupConfig config = (BackupConfig) task.listener.payload;
                        Log.e("BatchBackupTaskExecutor", "App backup failed: " + config.appInfo.name + ", exception: ", exception);
                        BatchBackupTaskExecutor batchExecutor = (BatchBackupTaskExecutor) task.listener.delegate;
                        // Same as the success path, except the n_2 job carries the exception with
                        // code 6.
                        if (batchExecutor.session != null)
                            batchExecutor.handler.post(new androidx.emoji2.text.n_2(batchExecutor, config, exception, 6));
                        batchExecutor.runNext();
                    }

                    default -> {
                        MultiBackupCallback callback = (MultiBackupCallback) task.listener.delegate;
                        String key = (String) task.listener.payload;
                        // The failure report uses status 6 with a null result, and unlike type 10
                        // no r call follows.
                        callback.t(new ResolveCompletionListener(key, 6, 0L, 0L, null));

                    }
                }

            }

            case 12 -> {
                AdvancedSettingsFragment fragment = (AdvancedSettingsFragment) target;
                Context context = (Context) payload;

                // isAvailable is called inside this job, and only the boolean reaches the
                // fragment, through StatusRunnable mode 1 on AndroidUtils.mainHandler.
                boolean isAvailable = WirelessAdbShell.getInstance(context).isAvailable();

                StatusRunnable statusRunnable = new StatusRunnable(fragment, isAvailable, 1);
                AndroidUtils.mainHandler.post(statusRunnable);
            }
            case 13 -> {
                InstallerFragment fragment = (InstallerFragment) target;
                String s = (String) payload;


                View parentView = fragment.getView();

                // Same snackbar form as type 3: LENGTH_LONG (0), lifted 180 pixels.
                Snackbar snackbar = Snackbar.make(parentView, s, 0);
                snackbar.getView().setTranslationY(-180);
                snackbar.show();
            }
            case 14 -> {
                android.view.View archiveView = (android.view.View) target;
                android.view.View targetView = (android.view.View) payload;

                // hasFocus is true when archiveView or one of its descendants holds focus. If
                // focus has moved elsewhere by the time this runs, targetView is not focused.
                if (archiveView.hasFocus()) {
                    targetView.requestFocus();
                }
            }
            case 15 -> {
                View fragment = (View) target;
                RecyclerView recyclerViewBlock = (RecyclerView) payload;

                // isFocused checks only the view itself, not its children.
                // requestRectangleOnScreen is given the view's full bounds in its own coordinates
                // with immediate true, so its parents scroll all of it into sight without
                // animation.
                if (fragment.isFocused()) {
                    Rect rect = new Rect(0, 0, fragment.getWidth(), fragment.getHeight());
                    fragment.requestRectangleOnScreen(rect, true);

                    // Запрашиваем перерисовку RecyclerView
                    recyclerViewBlock.invalidate();
                }
            }
            case 16 -> {
                WirelessAdbFragment fragment = (WirelessAdbFragment) target;
                Context context = (Context) payload;

                boolean isAvailable = WirelessAdbShell.getInstance(context).isAvailable();

                // Same pattern as type 12, but the boolean goes to PairingResultRunnable mode 1
                // for WirelessAdbFragment.
                PairingResultRunnable statusRunnable = new PairingResultRunnable(fragment, isAvailable, 1);
                AndroidUtils.mainHandler.post(statusRunnable);
            }
            case 17 -> {
                BackupService2 service = (BackupService2) target;
                MultiBackupResult info = (MultiBackupResult) payload;

                // Only the id of the MultiBackupResult is passed on.
                service.handleResult(info.id);
            }
            case 18 -> {
                BackupInfo backupInfo = (BackupInfo) target;
                String backupSource = (String) payload;

                // hasChanges lets notifyChanged run once, after the loop, and only if at least one
                // row was rewritten.
                boolean hasChanges = false;

                BackupRepository repository = backupInfo.repository;

                ArrayList items = repository.findBySource(backupSource);
                int itemCount = items.size();
                for (int i = 0; i < itemCount; i++) {
                    MediaMetadata entry = (MediaMetadata) items.get(i);
                    // iconWorking stays false when any step throws, e.g. when findLocation or the
                    // Uri conversion fails, so that entry is treated as having no icon file.
                    boolean iconWorking = false;
                    try {
                        BackupStorage storage = backupInfo.findLocation(entry.getDescription()).storage;
                        Uri entryIconUri = entry.getIconUri();
                        DocumentFile iconFile = com.bumptech.glide.d_2.documentFromUri(storage.context, storage.toDocumentUri(entryIconUri));
                        if (iconFile != null && iconFile.exists()) {
                            iconWorking = true;
                        }
                    } catch (Exception ignored) {
                    }
                    // Only entries whose stored isPlayable flag disagrees with the file check are
                    // written. For example, isPlayable true with the file missing takes the
                    // brokenStatement path and binds 4.
                    if (entry.isPlayable() != iconWorking) {
                        hasChanges = true;
                        Uri iconUri = entry.getIconUri();
                        BackupDao dao = repository.dao;

                        if (iconWorking) {
                            String iconStr = iconUri.toString();
                            AppDatabase appDatabase = (AppDatabase) dao.database;
                            // Room's assertNotMainThread throws on the main thread unless
                            // main-thread queries are allowed, so this job must run on another
                            // thread.
                            appDatabase.assertNotMainThread();
                            SharedSQLiteStatement statement = (BackupStatement) dao.workingStatement;

                            SupportSQLiteStatement statementObj = statement.acquire();
                            // Parameter 1 is -5 for a working icon and 4 for a broken one, and
                            // parameter 2 is the icon Uri string. The two statements come from
                            // dao.workingStatement and dao.brokenStatement.
                            statementObj.bindLong(1, -5L);
                            if (iconStr == null) {
                                statementObj.bindNull(2);
                            } else {
                                statementObj.bindString(2, iconStr);
                            }
                            // The outer finally always hands statementObj back to statement. The
                            // inner finally always ends the transaction, even when the update
                            // throws.
                            try {
                                appDatabase.beginTransaction();
                                try {
                                    statementObj.executeUpdateDelete();
                                    appDatabase.setTransactionSuccessful();
                                } finally {
                                    appDatabase.endTransaction();
                                }
                            } finally {
                                statement.release(statementObj);
                            }
                        } else {
                            String iconStr = iconUri.toString();
                            AppDatabase appDatabase = (AppDatabase) dao.database;
                            appDatabase.assertNotMainThread();
                            SharedSQLiteStatement statement = (BackupStatement) dao.brokenStatement;

                            // Mirrors the working branch with brokenStatement and 4, keeping the
                            // same acquire, transaction and release order.
                            SupportSQLiteStatement statementObj = statement.acquire();
                            statementObj.bindLong(1, 4L);
                            if (iconStr == null) {
                                statementObj.bindNull(2);
                            } else {
                                statementObj.bindString(2, iconStr);
                            }
                            try {
                                appDatabase.beginTransaction();
                                try {
                                    statementObj.executeUpdateDelete();
                                    appDatabase.setTransactionSuccessful();
                                } finally {
                                    appDatabase.endTransaction();
                                }
                            } finally {
                                statement.release(statementObj);
                            }
                        }
                    }
                }
                // A single notifyChanged call covers every row rewritten for backupSource.
                if (hasChanges) backupInfo.notifyChanged(backupSource);

            }
            case 19 -> {
                ResourcesCompat.FontCallback callback = (ResourcesCompat.FontCallback) target;
                Typeface typeface = (Typeface) payload;

                // Only forwards the loaded typeface to the callback, on whatever thread runs this
                // job.
                callback.onFontRetrieved(typeface);
            }
            case 20 -> {
                MultiCallback callbackInstance = (MultiCallback) target;
                UpdateInfo result = (UpdateInfo) payload;
                MainActivity parentActivity = (MainActivity) callbackInstance.target;


                // Returns early once the activity is destroyed, so no dialog is built for it.
                if (parentActivity.isDestroyed()) return;
                // Проверяем обязательное обновление
                boolean forceUpdate = result.forceUpdate;
                String updateMessage = (String) result.message;
                String downloadLink = (String) result.downloadLink;

                // The flag becomes "yes" or "no" and is compared below. The two dialogs differ in
                // cancelability, title, negative button label and the mode (0 or 1) passed to
                // ConfirmActionListener and ProcessKillListener.
                String typeForceUpdate = forceUpdate ? "yes" : "no";
                String message = updateMessage;
                String link = downloadLink;

                View rootView = parentActivity.findViewById(android.R.id.content);

                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);

                // app_menu_update_2 is used when isNightMode returns true, and app_menu_update_1
                // otherwise.
                int icon = com.bumptech.glide.e_2.isNightMode(parentActivity) ? R.drawable.app_menu_update_2 : R.drawable.app_menu_update_1;
                builder.setIcon(icon);

                // Настраиваем диалог в зависимости от типа
                if (typeForceUpdate.equals("yes")) {
                    // Обязательное обновление - нельзя закрыть
                    builder.setCancelable(false);
                    builder.setTitle(R.string.update_needed_error);
                    builder.setPositiveButton(R.string.update, new ConfirmActionListener(parentActivity, rootView, link, 0));
                    builder.setNegativeButton(R.string.exit, new ProcessKillListener(0));
                } else {
                    // Обычное обновление
                    builder.setTitle(R.string.update_needed);
                    builder.setPositiveButton(R.string.update, new ConfirmActionListener(parentActivity, rootView, link, 1));
                    builder.setNegativeButton(R.string.cancel, new ProcessKillListener(1));
                }

                // Устанавливаем сообщение
                builder.setMessage(message);

                // Показываем диалог
                builder.create().show();

            }
            // Types 21 to 25 only forward target and payload, cast as written, to static methods.
            case 21 -> L0.a((L0) target, (PluginErrorDetails) payload);
            case 22 -> Ob.a((Ob) target, (V) payload);
            case 23 -> nd.a((nd) target, (List) payload);
            case 24 -> sg.a((tg) target, (Dg) payload);
            case 25 -> tg.b((Dg) target, (Throwable) payload);
            case 26 -> {
                // Reads the whole stream into sb using the platform default charset. On an
                // exception the reader is still closed, the text read so far stays in sb, and the
                // error is only logged.
                InputStream is = (InputStream) target;
                StringBuilder sb = (StringBuilder) payload;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                    char[] buf = new char[1024];
                    int n;
                    while ((n = reader.read(buf)) > 0) {
                        sb.append(buf, 0, n);
                    }
                } catch (Exception e) {
                    Log.wtf("IOUtils", e);
                }


            }
            case 27 -> {
                BackgroundTask task = (BackgroundTask) target;
                Object result = payload;
                AtomicBoolean startCount = task.started;
                // While running is still true, the value is dropped and only started is cleared.
                // Otherwise onSuccess runs before started is cleared, so started is still true
                // during the callback.
                if (task.running.get()) {
                    startCount.set(false);
                } else {
                    task.onSuccess(result);
                    startCount.set(false);
                }

            }
            case 28 -> {
                BackgroundTask task = (BackgroundTask) target;
                Exception result = (Exception) payload;
                AtomicBoolean startCount = task.started;
                // Same rule as type 27, with onError receiving the exception.
                if (task.running.get()) {
                    startCount.set(false);
                } else {
                    task.onError(result);
                    startCount.set(false);
                }
            }
            // Every taskType outside 0 to 28, negative values included, lands here and must carry
            // a BackupCallbackForwarder and a BackupResult.
            default -> {
                BackupCallbackForwarder forwarder = (BackupCallbackForwarder) target;
                BackupResult result = (BackupResult) payload;
                forwarder.listener.onResult(result);
            }

        }

    }

}
