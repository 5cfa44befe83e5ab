package backupstate;

import androidx.lifecycle.MutableLiveData;

import app.backup.BackupAppsState;
import backup.BackupInfo;

/** A load of one package's backup screen state, run by TaskRunnable 19 on the BackupInfo thread. */
public final class BackupStateTask {
    public final BackupInfo info;
    public final String packageName;
    public final MutableLiveData<BackupAppsState> target;

    public BackupStateTask(BackupInfo info, String packageName, MutableLiveData<BackupAppsState> target) {
        this.info = info;
        this.packageName = packageName;
        this.target = target;
    }

    public void setState(BackupAppsState state) {
        target.postValue(state);
    }
}
