/*
 * Lists and reads the entries of the zip in the public file field. listEntries opens the ZipFile
 * on first use and wraps each ZipEntry in a ZipSourceEntry. openEntry streams one back from that
 * same ZipFile, so listEntries must run before openEntry. close releases the ZipFile and logs
 * rather than throws on failure.
 */
package app.archive.apk;

import android.util.Log;

import app.jalnorix.AndroidUtils;

import archive.ArchiveEntry;
import archive.ArchiveSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipArchiveSource implements ArchiveSource {
  public File file;
  public String name;
  public ZipFile zipFile;

  @Override
  public void close() {
    if (zipFile == null) return;
    try {
      zipFile.close();
    } catch (Exception e) {
      Log.w("IOUtils", "Unable to close " + zipFile.getClass().getCanonicalName(), e);
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public ArrayList listEntries() throws IOException {
    if (zipFile == null) {
      zipFile = new ZipFile(file);
    }
    ArrayList<ArchiveEntry> list = new ArrayList<>();
    ZipEntry ze;
    for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
      ze = e.nextElement();
      ZipSourceEntry entry =
          new ZipSourceEntry(ze.getSize(), AndroidUtils.getEntryFileName(ze), ze.getName());
      entry.zipEntry = ze;
      list.add(entry);
    }
    return list;
  }

  @Override
  public InputStream openEntry(ArchiveEntry entry) throws IOException {
    // Only entries this source listed can be opened: any other ArchiveEntry fails the cast with a
    // ClassCastException.
    return zipFile.getInputStream(((ZipSourceEntry) entry).zipEntry);
  }
}
