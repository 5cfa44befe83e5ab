/*
 * An archive entry that keeps the ZipEntry it was listed from, so ZipArchiveSource can reopen it.
 */
package app.archive.apk;

import archive.ArchiveEntry;

import java.util.zip.ZipEntry;

public final class ZipSourceEntry extends ArchiveEntry {

  public ZipEntry zipEntry;

  public ZipSourceEntry(long size, String displayName, String filePath) {
    super(size, displayName, filePath);
  }
}
