package files;

import java.io.File;

import app.jalnorix.TimestampHolder;

/** File helpers of the settings' cleanup. */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Deletes everything inside dir and keeps dir itself. The sizes of the deleted files are added
     * to freed; a file that cannot be deleted is not counted. A missing dir changes nothing.
     */
    public static void cleanDirectory(File dir, TimestampHolder freed) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                cleanDirectory(child, freed);
                child.delete();
            } else {
                long size = child.length();
                if (child.delete()) freed.timestamp += size;
            }
        }
    }
}
