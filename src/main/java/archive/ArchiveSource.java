package archive;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * A set of files (an archive or an installed app's APKs) that can be listed and read one by one.
 */
public interface ArchiveSource {
  void close();

  String getName();

  /** The entries, as ArchiveEntry objects. */
  ArrayList listEntries() throws Exception;

  /** Opens an entry of listEntries; the caller closes the stream. */
  InputStream openEntry(ArchiveEntry entry) throws Exception;
}
