package backup;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.jalnorix.AppPreferences;
import config.BackupConfig;
import dialogstate.BackupDialogState;
import ru.jalvatra.tapk.backup2.impl.BackupService2;

/**
 * The backup sheet of one app: loads the app's row, offers the formats it allows and queues the
 * backup.
 */
public final class BackupViewModel extends AndroidViewModel {
    public final AppPreferences preferences;
    public final MutableLiveData<String> exportFormat = new MutableLiveData<>();
    public final MutableLiveData<BackupDialogState> state = new MutableLiveData<>(BackupDialogState.NONE);
    /** The app to back up; set once loaded. */
    public AppDetailsItem appInfo;
    private final BackupInfo info;

    public BackupViewModel(@NonNull Application application) {
        super(application);
        preferences = AppPreferences.getInstance(application);
        info = BackupInfo.getInstance(application);
    }

    public void load(String packageName) {
        if (state.getValue() != BackupDialogState.NONE) return;
        state.setValue(BackupDialogState.LOADING);
        info.handler.post(() -> {
            info.ensureLoaded();
            AppDetailsItem item = info.details.get(packageName);
            if (item == null || !item.installed) {
                state.postValue(BackupDialogState.ERROR);
                return;
            }
            appInfo = item;
            exportFormat.postValue(preferences.preferences.getString(
                    item.split ? "backup_split_export_format" : "backup_single_export_format", "xapk"));
            state.postValue(BackupDialogState.READY);
        });
    }

    /** A single APK holds the whole app only when it has no splits. */
    public boolean isApkAvailable() {
        return appInfo != null && !appInfo.split;
    }

    /** Queues the backup in the chosen format and keeps the service running for it. */
    public void startBackup() {
        BackupConfig config = new BackupConfig(appInfo.app, exportFormat.getValue());
        String id = info.core.taskManager.addTask(config);
        info.core.taskManager.processQueue();
        BackupService2.start(getApplication(), id);
    }
}
