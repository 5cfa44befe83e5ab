package backupmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import storage.BackupDirectory;

/** The backup folder setup: the folder it picks is stored as the backup folder. */
public final class BackupStorageViewModel extends AndroidViewModel {
    public final BackupDirectory dirSelection;

    public BackupStorageViewModel(@NonNull Application application) {
        super(application);
        dirSelection = BackupDirectory.get(application);
    }
}
