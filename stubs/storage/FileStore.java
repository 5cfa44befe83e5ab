// Smallest declaration of the library store (under the short package name storage) that the merged
// library code in app.io.store.TwoFileStore extends: a named store with a data folder and a backup
// data folder. Nothing in the app uses that class.
package storage;

import java.io.File;

public class FileStore {
    public final File dataDirectory;
    public final File backupDataDirectory;
    public final String name;

    public FileStore(File dataDirectory, File backupDataDirectory, String name) {
        this.dataDirectory = dataDirectory;
        this.backupDataDirectory = backupDataDirectory;
        this.name = name;
    }
}
