package archive;

/**
 * One file inside an archive source: its size, the name shown for it and the path it is read from.
 */
public class ArchiveEntry {
  public final long size;
  public final String name;
  public final String path;

  public ArchiveEntry(long size, String displayName, String filePath) {
    this.size = size;
    this.name = displayName;
    this.path = filePath;
  }
}
