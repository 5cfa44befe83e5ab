package backup.storage;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import storage.BackupDirectory;

/**
 * The local backup folder as a storage: records are addressed by "backup://local?uri=<file uri>",
 * the storage id being "local".
 */
public final class BackupStorage {
    public static final String STORAGE_ID = "local";

    public final Context context;

    public BackupStorage(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Null while no folder is set. */
    public File getDirectory() {
        Uri uri = BackupDirectory.get(context).getUri();
        return uri == null || uri.getPath() == null ? null : new File(uri.getPath());
    }

    public static Uri recordUri(File file) {
        return new Uri.Builder().scheme("backup").authority(STORAGE_ID)
                .appendQueryParameter("uri", Uri.fromFile(file).toString()).build();
    }

    /** The file Uri a record Uri points at. */
    public Uri toDocumentUri(Uri recordUri) {
        return Uri.parse(recordUri.getQueryParameter("uri"));
    }

    /** A new file named name in the backup folder, not overwriting one that exists. */
    public File createFile(String name, String extension) throws IOException {
        File dir = getDirectory();
        if (dir == null) {
            throw new IOException("No backup folder set");
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Unable to create " + dir);
        }
        File file = new File(dir, name + "." + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + "." + extension);
        }
        return file;
    }

    public OutputStream openOutputStream(File file) throws IOException {
        return new FileOutputStream(file);
    }
}
