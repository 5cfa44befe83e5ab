/*
 * Indexes the backup files of the storage folder into Room tables and serves per-package lists
 * from there. rebuild wipes the database and calls index for each .apk, .apks or .xapk file. index
 * builds a BackupEntity from the APK manifest or from the archive's metadata JSON, extracts the
 * icon, and replaces the record's component rows. Queries then read only from the DAO, not from
 * the files.
 */
package app.backup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import backup.storage.BackupStorage;
import ru.jalvatra.tapk.common.AppDatabase;
import streams.StreamUtils;
import tasks.BackupTaskManager;

/**
 * The backup index ("DaoBackedBackupIndex"): reads the metadata of the backup files in the folder
 * into the database and answers the screens' queries from it. Runs off the main thread.
 */
public final class BackupRepository {
    public final Context context;
    public final BackupDao dao;
    public final BackupStorage storage;
    public final BackupTaskManager taskManager;

    public BackupRepository(Context context) {
        // Only the application context is kept, so the repository holds no activity.
        this.context = context.getApplicationContext();
        this.dao = AppDatabase.getInstance(this.context).backupDao();
        this.storage = new BackupStorage(this.context);
        this.taskManager = new BackupTaskManager(this.context, this);
    }

    public ArrayList<BackupItem> listBackups(String packageName) {
        return dao.listByPackage(packageName);
    }

    /**
     * Looks up by package name exactly as listBackups does.
     */
    public ArrayList<BackupItem> findBySource(String packageName) {
        return listBackups(packageName);
    }

    /** Drops the index and reads every backup file of the folder again. */
    public void rebuild() {
        AppDatabase db = (AppDatabase) dao.database;
        // clearAllTables empties every table of the AppDatabase, not only the backup ones, before
        // the folder is read again.
        db.clearAllTables();
        File dir = storage.getDirectory();
        // listFiles returns null when the directory is missing or unreadable, and the index is
        // then left empty.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".xapk") || name.endsWith(".apks") || name.endsWith(".apk"))) {
                try {
                    index(file);
                } catch (Exception ignored) {
                    // A file that is no backup is left out of the index.
                }
            }
        }
    }

    /** Reads one backup file's metadata into the index and returns its record. */
    public BackupItem index(File file) throws IOException {
        // The DAO receives the entity first, then its components, so the component rows follow a
        // stored record.
        BackupEntity entity = new BackupEntity();
        entity.uri = BackupStorage.recordUri(file).toString();
        entity.storageId = BackupStorage.STORAGE_ID;
        // Size and modification time form the content hash, e.g. a 2048-byte file modified at 1000
        // gives "2048:1000".
        entity.contentHash = file.length() + ":" + file.lastModified();
        // For a plain APK the file time serves as the export time; archive metadata overwrites it
        // below.
        entity.exportTimestamp = file.lastModified();
        ArrayList<BackupComponentEntity> components = new ArrayList<>();
        if (file.getName().toLowerCase().endsWith(".apk")) {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
            if (info == null) throw new IOException("Not an APK: " + file);
            entity.packageName = info.packageName;
            // Takes the manifest's literal label, otherwise the package name; a label given only
            // as a resource has a null nonLocalizedLabel and so also falls back.
            entity.label = info.applicationInfo == null || info.applicationInfo.nonLocalizedLabel == null
                    ? info.packageName : info.applicationInfo.nonLocalizedLabel.toString();
            entity.versionName = info.versionName;
            entity.versionCode = Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
            components.add(component(entity.uri, "base", file.length()));
        } else {
            try (ZipFile zip = new ZipFile(file)) {
                // meta_v2.json wins when both metadata files exist; an archive with neither
                // throws, and rebuild then leaves the file out.
                ZipEntry v2 = zip.getEntry("meta_v2.json");
                if (v2 != null) {
                    BackupMetadata meta = BackupMetadata.parse(read(zip, v2));
                    entity.packageName = meta.getPackageName();
                    entity.label = meta.getAppName();
                    entity.versionName = meta.getVersionName();
                    entity.versionCode = meta.getVersionCode();
                    entity.exportTimestamp = meta.getExportTimestamp();
                } else {
                    ZipEntry v1 = zip.getEntry("meta_v1.json");
                    if (v1 == null) throw new IOException("No backup metadata in " + file);
                    BackupMetadataV1 meta = BackupMetadataV1.parse(read(zip, v1));
                    entity.packageName = meta.getPackageName();
                    entity.label = meta.getAppName();
                    entity.versionName = meta.getVersionName();
                    entity.versionCode = meta.getVersionCode();
                    entity.exportTimestamp = meta.getExportTimestamp();
                }
                ZipEntry icon = zip.getEntry("icon.png");
                if (icon != null) {
                    File iconDir = new File(context.getFilesDir(), "backup_icons");
                    iconDir.mkdirs();
                    // The icon is named by the hex hash of the record URI, so indexing the same
                    // URI again overwrites the same file.
                    File iconFile = new File(iconDir, Integer.toHexString(entity.uri.hashCode()) + ".png");
                    try (FileOutputStream out = new FileOutputStream(iconFile)) {
                        out.write(read(zip, icon));
                    }
                    entity.iconFile = iconFile.getAbsolutePath();
                }
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Each .apk entry becomes a component named by its full entry path;
                    // ZipEntry.getSize is -1 when the archive does not record the size.
                    if (entry.getName().toLowerCase().endsWith(".apk")) {
                        components.add(component(entity.uri, entry.getName(), entry.getSize()));
                    }
                }
            }
        }
        dao.insertBackup(entity);
        // Old component rows of this URI are deleted before the new ones go in, so re-indexing
        // leaves no stale parts; the entity row itself is replaced by key.
        dao.deleteComponents(entity.uri);
        for (BackupComponentEntity component : components) {
            dao.insertComponent(component);
        }
        BackupItem item = new BackupItem();
        item.entity = entity;
        item.components = components;
        return item;
    }

    private static BackupComponentEntity component(String uri, String type, long size) {
        BackupComponentEntity component = new BackupComponentEntity();
        component.backupUri = uri;
        component.type = type;
        component.size = size;
        return component;
    }

    /**
     * Reads the whole entry into memory and closes its stream even on failure.
     */
    private static byte[] read(ZipFile zip, ZipEntry entry) throws IOException {
        try (InputStream in = zip.getInputStream(entry)) {
            return StreamUtils.readAllBytes(in);
        }
    }
}
