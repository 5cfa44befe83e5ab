/*
 * Presents an installed app's APK files as archive entries. The first listEntries call asks the
 * PackageManager for the base APK and any split APKs, then caches those files; later calls reuse
 * the cache. openEntry reads an entry by the absolute path stored in it, so close has nothing to
 * release.
 */
package app.archive.apk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import archive.ArchiveEntry;
import archive.ArchiveSource;
import strings.StringFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class InstalledAppSource implements ArchiveSource {

  public final String packageName;
  public final Context appContext;
  public ArrayList apkFiles;

  public InstalledAppSource(Context appContext, String packageName) {
    this.appContext = appContext.getApplicationContext();
    this.packageName = packageName;
  }

  @Override
  public void close() {
    // no op
  }

  @Override
  public String getName() {
    return StringFormatter.concat(new StringBuilder(), packageName, ".installedApp");
  }

  @Override
  public ArrayList listEntries() throws PackageManager.NameNotFoundException {
    // The lookup runs once. apkFiles is set before getApplicationInfo, so if that throws
    // NameNotFoundException, later calls see an empty list and return no entries instead of
    // retrying.
    if (apkFiles == null) {
      apkFiles = new ArrayList<File>();
      PackageManager pm = appContext.getPackageManager();
      ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
      // The base APK is always first, followed by the splits in the order the PackageManager
      // reports them.
      apkFiles.add(new File(ai.publicSourceDir));
      if (ai.splitPublicSourceDirs != null) {
        for (String s : ai.splitPublicSourceDirs) {
          apkFiles.add(new File(s));
        }
      }
    }
    ArrayList<ArchiveEntry> list = new ArrayList<>();
    for (Object o : apkFiles) {
      File f = (File) o;
      list.add(
          new ArchiveEntry(f.length(), f.getName(), f.getAbsolutePath()));
    }
    return list;
  }

  @Override
  public InputStream openEntry(ArchiveEntry entry) throws FileNotFoundException {
    return new FileInputStream(entry.path);
  }
}
