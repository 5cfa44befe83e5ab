package models;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import app.backup.BackupAppsState;
import app.tv.server.TaskRunnable;
import backup.BackupInfo;
import backupstate.BackupStateTask;

/** One app's backup screen: its row and its backups, loaded again when they change. */
public final class BackupManageAppViewModel extends ViewModel {
    public final String packageName;
    public final BackupInfo backupInfo;
    public final MutableLiveData<BackupAppsState> details = new MutableLiveData<>();
    private final Observer<String> changes;

    public BackupManageAppViewModel(Context context, String packageName) {
        this.packageName = packageName;
        this.backupInfo = BackupInfo.getInstance(context);
        BackupStateTask task = new BackupStateTask(backupInfo, packageName, details);
        changes = changed -> {
            // A null package stands for all of them, as after a reindex.
            if (changed == null || changed.equals(packageName)) {
                backupInfo.handler.post(new TaskRunnable(19, task));
            }
        };
        backupInfo.changes.observeForever(changes);
        backupInfo.handler.post(new TaskRunnable(19, task));
    }

    @Override
    protected void onCleared() {
        backupInfo.changes.removeObserver(changes);
    }
}
