/*
 * Packs an installed app's files into one uncompressed ZIP written to the stream from storage.H().
 * A JSON manifest, two metadata JSON files and an optional icon are placed ahead of the file data.
 * runBackup sorts the sources, sums their sizes and builds metadata; createEntries then assigns
 * the archive names and split ids that both the manifest and the copy loop use. Progress, start,
 * error and success are always logged, and each is also posted to handler when a listener is set.
 * cancel sets a flag that the copy loop checks between chunks.
 */
package backup;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.emoji2.text.v_2;

import callbacks.BackupCallbackImpl;

import app.listeners.TaskRunnable2;

import results.BackupResult;

import serialization.MetadataSerializer;

import prefs.SharedPrefsProvider;

import app.jalnorix.AndroidUtils;

import streams.StreamUtils;

import strings.StringFormatter;

import tasks.BackupTask;
import tasks.ProgressRunnable;
import tasks.StartRunnable;
import tasks.BackupCancelledException;

import config.BackupConfig;

import app.backup.BackupMetadata;
import app.backup.BackupMetadataV1;

import apps.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SingleBackupTask implements BackupTask {

    public final android.content.Context context;
    public final BackupConfig task;
    public final v_2 storage;
    /**
     * Written by cancel, possibly from another thread, and read between chunks in runBackup;
     * AtomicBoolean makes the write visible to the copying thread without locking.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final AtomicBoolean started = new AtomicBoolean(false);
    public Handler handler;
    /**
     * Callbacks are posted only when this is non-null, and handler must then be set as well, since
     * every on* method posts through it.
     */
    public BackupCallbackImpl listener;

    public SingleBackupTask(@NonNull android.content.Context context,
                          @NonNull BackupConfig task,
                          @NonNull v_2 storage) {
        // Keeps only the application context, so holding this task does not keep a shorter-lived
        // context such as an Activity reachable.
        this.context = context.getApplicationContext();
        this.task = task;
        this.storage = storage;
    }

    @Override
    public final void cancel() {
        // Cancellation takes effect at the next chunk runBackup reads, which then throws
        // BackupCancelledException out of the method.
        cancelled.set(true);
    }

    public final void runBackup(@NonNull BackupConfig task, @NonNull ArrayList<File> sources) throws Exception {
        // Sorts a copy, so the caller's list is untouched; File ordering by path fixes the entry
        // order and also decides which APK createEntries treats as base.
        ArrayList<File> sortedSources = new ArrayList<>(sources);
        Collections.sort(sortedSources);

        boolean fakeTimestamp = SharedPrefsProvider.get(context).prefs.getBoolean("dbg_fake_backup_timestamp", false);
        // Debug option: fixed timestamp of 2000-01-01 00:00 UTC
        long timestamp = fakeTimestamp ? 946684800000L : System.currentTimeMillis();

        // Sums only the source files, excluding manifest, metadata and icon bytes, so written in
        // the copy loop ends at this value if the files don't change meanwhile.
        long totalSize = 0;
        for (var file : sortedSources)
            totalSize += file.length();

        BackupMetadata metadata = BackupMetadata.create(context, task.app.packageName, timestamp);
        metadata.setTotalSize(totalSize);

        AppInfo app = task.app;
        File iconPng = null;

        // The finally block deletes the cached icon copy whether the archive completes, is
        // cancelled or fails.
        try {
            if (app.iconUri != null) {
                try {
                    iconPng = AndroidUtils.copyToCache(context, app.iconUri);
                } catch (Exception e) {
                    // A failed icon copy is only logged: iconPng stays null, so the manifest gets
                    // no icon field and no icon.png entry is written.
                    Log.w("ApksBackupTaskExecutor", "Unable to save app icon", e);
                }
            }

            // try-with-resources closes the ZipOutputStream, which writes the archive's central
            // directory, on normal exit and when an exception leaves the block.
            try (var out = new ZipOutputStream(storage.H())) {
                var entries = createEntries(sortedSources);

                // The manifest is built before any file data, from the same entries list the loop
                // below uses, so its file names and ids match the archive.
                addBytesEntry(out, "manifest.json", buildManifest(task, metadata, entries, totalSize, timestamp, iconPng != null), timestamp);
                addBytesEntry(out, "meta_v2.json", new MetadataSerializer().toJson(metadata).getBytes(StandardCharsets.UTF_8), timestamp);
                addBytesEntry(out, "meta_v1.json", new MetadataSerializer().toJson(BackupMetadataV1.create(task.app, timestamp)).getBytes(StandardCharsets.UTF_8), timestamp);

                if (iconPng != null) {
                    // addFileEntry only opens the entry; the bytes must be written and closeEntry
                    // called before the next entry is started.
                    addFileEntry(out, "icon.png", iconPng, timestamp);
                    try (var icon = new FileInputStream(iconPng)) {
                        StreamUtils.copy(icon, out);
                    }
                    out.closeEntry();
                }

                long written = 0;

                for (var entry : entries) {
                    addFileEntry(out, entry.name, entry.file, timestamp);

                    try (var input = new FileInputStream(entry.file)) {
                        // Example: a 1,200,000-byte file read in full 524,288-byte chunks reports
                        // progress at 524,288, 1,048,576 and 1,200,000, with written carried over
                        // into the next file.
                        var buffer = new byte[512 * 1024];
                        int n;
                        while ((n = input.read(buffer)) > 0) {
                            // Checked after each read and before writing, so cancellation stops
                            // within one chunk; the exception passes through the try blocks, which
                            // close the streams and delete the icon.
                            if (cancelled.get()) {
                                throw new BackupCancelledException();
                            }

                            out.write(buffer, 0, n);
                            written += n;
                            onProgress(written, totalSize);
                        }
                    }

                    out.closeEntry();
                }
            }
        } finally {
            if (iconPng != null)
                iconPng.delete();
        }
    }

    /**
     * Copies one file's raw bytes to storage.H() with no ZIP wrapping, reporting progress against
     * the file's own length.
     */
    public final void copyFile(@NonNull File src) throws Exception {
        try (var in = new FileInputStream(src);
             var out = storage.H()) {

            var buffer = new byte[512 * 1024];
            int n;
            var totalSize = src.length();
            var written = 0L;

            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                written += n;
                onProgress(written, totalSize);
            }
        }
    }

    @NonNull
    public final ArrayList<File> getApkFiles(@NonNull String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Throws NameNotFoundException when the package is not installed; the base APK path comes
        // first, followed by any split paths, and splitPublicSourceDirs is null when the app has
        // no splits.
        ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
        ArrayList<File> list = new ArrayList<>();
        list.add(new File(info.publicSourceDir));
        if (info.splitPublicSourceDirs != null) {
            for (String path : info.splitPublicSourceDirs) {
                list.add(new File(path));
            }
        }
        return list;
    }

    // The first APK is taken as the base; later APKs become splits, other files expansions.
    @NonNull
    public static ArrayList<ApkEntry> createEntries(@NonNull ArrayList<File> files) {
        var entries = new ArrayList<ApkEntry>();
        var names = new HashSet<String>();
        var baseAdded = false;

        for (var file : files) {
            String entryName;
            String splitId = null;

            // The extension test ignores case, so X.APK also counts; files that are not APKs keep
            // a null split id and become expansions in the manifest.
            if (file.getName().toLowerCase().endsWith(".apk")) {
                if (!baseAdded) {
                    entryName = file.getName();
                    splitId = "base";
                    baseAdded = true;
                } else {
                    entryName = file.getName();
                    // Example: split_config.en.apk loses its last four characters to give
                    // split_config.en, then loses the prefix to give the id config.en; extra.apk,
                    // which has no prefix, gives extra.
                    splitId = file.getName().substring(0, file.getName().length() - 4);
                    if (splitId.startsWith("split_"))
                        splitId = splitId.substring("split_".length());
                }
            } else {
                entryName = file.getName();
            }

            // Names are bare file names, so two sources with the same name in different
            // directories collide, and the backup fails before any archive entry is written.
            if (!names.add(entryName))
                throw new IllegalArgumentException(StringFormatter.concat("Duplicate archive entry: ", entryName));

            entries.add(new ApkEntry(file, entryName, splitId));
        }

        return entries;
    }

    /**
     * For STORED entries, ZipOutputStream requires size, compressed size and CRC before
     * putNextEntry, so the file is read once here for its CRC and again by the caller for its
     * bytes.
     */
    public static void addFileEntry(@NonNull ZipOutputStream out, @NonNull String name, @NonNull File file, long timestamp) throws IOException {
        var entry = new ZipEntry(name);
        entry.setMethod(ZipEntry.STORED);
        entry.setCompressedSize(file.length());
        entry.setSize(file.length());
        entry.setCrc(StreamUtils.crc32(new FileInputStream(file)));
        entry.setTime(timestamp);
        out.putNextEntry(entry);
    }

    /**
     * Uses the same precomputed header for in-memory data, but also writes the bytes and closes
     * the entry itself, so nothing further is needed from the caller.
     */
    public static void addBytesEntry(@NonNull ZipOutputStream out, @NonNull String name, @NonNull byte[] data, long timestamp) throws IOException {
        var entry = new ZipEntry(name);
        entry.setMethod(ZipEntry.STORED);
        entry.setCompressedSize(data.length);
        entry.setSize(data.length);
        entry.setCrc(StreamUtils.crc32(new java.io.ByteArrayInputStream(data)));
        entry.setTime(timestamp);
        out.putNextEntry(entry);
        out.write(data);
        out.closeEntry();
    }

    @NonNull
    public final byte[] buildManifest(@NonNull BackupConfig task,
                                 @NonNull BackupMetadata metadata,
                                 @NonNull ArrayList<ApkEntry> entries,
                                 long totalSize,
                                 long timestamp,
                                 boolean withIcon) throws PackageManager.NameNotFoundException, JSONException {
        var json = new JSONObject();

        json.put("xapk_version", 2);
        json.put("package_name", metadata.getPackageName());
        json.put("name", metadata.getAppName());
        // The version code and SDK levels are stored as strings, while total_size and
        // export_timestamp are stored as numbers; the SDK fields appear only when the metadata has
        // them.
        json.put("version_code", String.valueOf(metadata.getVersionCode()));
        json.put("version_name", metadata.getVersionName());
        if (metadata.getMinSdkVersion() != null)
            json.put("min_sdk_version", String.valueOf(metadata.getMinSdkVersion()));
        if (metadata.getTargetSdkVersion() != null)
            json.put("target_sdk_version", String.valueOf(metadata.getTargetSdkVersion()));
        json.put("total_size", totalSize);

        if (withIcon)
            json.put("icon", "icon.png");

        var requestedPermissions = new JSONArray();
        // Queries the package again with GET_PERMISSIONS and throws NameNotFoundException if it
        // has been uninstalled since; a null requestedPermissions gives an empty array.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(task.app.packageName, PackageManager.GET_PERMISSIONS);

        String[] permissions = packageInfo.requestedPermissions;

        if (permissions != null) {
            for (var permission : permissions) {
                requestedPermissions.put(permission);
            }
        }
        json.put("permissions", requestedPermissions);

        var splitApks = new JSONArray();
        var splitConfigs = new JSONArray();
        var expansions = new JSONArray();

        // Example: base.apk, main.obb and split_config.en.apk give two split_apks objects,
        // split_configs ["config.en"] and one expansion for main.obb, whose install path equals
        // its file name.
        for (var entry : entries) {
            var splitId = entry.id;
            if (splitId != null) {
                var apk = new JSONObject();
                apk.put("file", entry.name);
                apk.put("id", splitId);
                splitApks.put(apk);

                if (!"base".equals(splitId))
                    splitConfigs.put(splitId);
            } else {
                var expansion = new JSONObject();
                expansion.put("file", entry.name);
                expansion.put("install_location", "EXTERNAL_STORAGE");
                expansion.put("install_path", entry.name);
                expansions.put(expansion);
            }
        }

        // split_apks is always written, even when empty, while split_configs and expansions are
        // omitted when they would be empty.
        json.put("split_apks", splitApks);

        if (splitConfigs.length() > 0)
            json.put("split_configs", splitConfigs);

        if (expansions.length() > 0)
            json.put("expansions", expansions);

        var app = new JSONObject();
        app.put("created_by", "TAPK");
        app.put("version_name", "1.9.3");
        // Uses the same timestamp as the archive entries, so the debug option fixes this value
        // too.
        app.put("export_timestamp", timestamp);
        json.put("tapk", app);

        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public final void onProgress(long written, long total) {
        // Logs on every chunk; the progress runnable is posted only when a listener is set.
        Log.d("SingleBackupTask", "Backup progress for " + task.app.packageName + ": " + written + "/" + total);

        if (listener != null)
            handler.post(new ProgressRunnable(this, written, total));
    }

    public final void onStart() {
        Log.d("SingleBackupTask", "Backup started for package: " + task.app.packageName);

        // Like the methods below, it always logs and posts to handler only when a listener exists.
        if (listener != null)
            handler.post(new StartRunnable(this, 1));
    }

    public final void onError(Exception e) {
        // The exception is passed to the log and to the posted runnable.
        Log.e("SingleBackupTask", "Backup failed for package: " + task.app.packageName, e);

        if (listener != null)
            handler.post(new TaskRunnable2(this, 11, e));
    }

    public final void onSuccess(BackupResult result) {
        // The message includes storage through string concatenation, so it shows that object's
        // toString value.
        Log.d("SingleBackupTask", "Backup succeeded for package: " + task.app.packageName + ", backup file: " + storage);

        if (listener != null)
            handler.post(new TaskRunnable2(this, 10, result));
    }
}
