package backup;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.backup.BackupItem;
import app.backup.BackupRepository;
import app.installer.ui.ActionReceiver;
import apps.AppInfo;

/**
 * The process-wide backup repository, created once at start-up by MainActivity: the apps the
 * backup tab lists (installed ones and ones only known from backups), and the backup index.
 * Index work runs on handler's thread.
 */
public class BackupInfo {
    private static BackupInfo instance;

    public final Context context;
    public final Handler handler;
    public final BackupRepository repository;
    /** The same repository under the names its callers use. */
    public final BackupRepository store;
    public final BackupRepository core;
    /** Package name to its row; filled by ensureLoaded. */
    public final Map<String, AppDetailsItem> details = new HashMap<>();
    /** Every row, posted after each load. */
    public final MutableLiveData<List<AppDetailsItem>> apps = new MutableLiveData<>();
    /** The package whose backups changed last. */
    public final MutableLiveData<String> changes = new MutableLiveData<>();
    private boolean loaded;

    private BackupInfo(Context context) {
        this.context = context.getApplicationContext();
        HandlerThread thread = new HandlerThread("BackupInfo");
        thread.start();
        handler = new Handler(thread.getLooper());
        repository = new BackupRepository(this.context);
        store = repository;
        core = repository;
    }

    public static synchronized BackupInfo initialize(Context context) {
        if (instance == null) {
            instance = new BackupInfo(context);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            ContextCompat.registerReceiver(instance.context, new ActionReceiver(5, instance), filter, ContextCompat.RECEIVER_EXPORTED);
            instance.handler.post(instance::ensureLoaded);
        }
        return instance;
    }

    public static BackupInfo getInstance(Context context) {
        return initialize(context);
    }

    /** The storage that holds the backups of a storage id; there is one, the local folder. */
    public BackupRepository findLocation(String storageId) {
        return repository;
    }

    public synchronized void ensureLoaded() {
        if (loaded) return;
        details.clear();
        PackageManager pm = context.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo app = info.applicationInfo;
            AppInfo appInfo = app == null ? null : AppInfo.load(context, info.packageName);
            if (appInfo == null) continue;
            boolean split = app.splitSourceDirs != null && app.splitSourceDirs.length > 0;
            details.put(info.packageName, new AppDetailsItem(appInfo, true, split, (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0));
        }
        for (BackupItem backup : repository.dao.listAll()) {
            String packageName = backup.getAlbum();
            AppDetailsItem item = details.get(packageName);
            if (item == null) {
                item = new AppDetailsItem(new AppInfo(packageName, backup.getTitle(), backup.getSubtitle(),
                        backup.getDuration(), null), false, false, false);
                details.put(packageName, item);
            }
            item.backupCount++;
        }
        loaded = true;
        apps.postValue(new ArrayList<>(details.values()));
    }

    /** Reloads the rows after the backups of packageName changed. */
    public void notifyChanged(String packageName) {
        synchronized (this) {
            loaded = false;
        }
        handler.post(this::ensureLoaded);
        changes.postValue(packageName);
    }

    /** An app was installed, updated or removed. */
    public void onPackageBroadcast(String packageName) {
        notifyChanged(packageName);
    }
}
