/*
 * A concrete FileStore that passes its data directory, backup directory and name straight to the
 * superclass.
 */
package app.io.store;

import storage.FileStore;

import java.io.File;

public final class TwoFileStore extends FileStore {
  public TwoFileStore(File dataDirectory, File backupDataDirectory, String name) {
    super(dataDirectory, backupDataDirectory, name);
  }
}
