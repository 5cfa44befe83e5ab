package results;

import adb.pairing.MediaMetadata;

/** A finished backup: the indexed record of the file that was written. */
public interface BackupResult extends MediaMetadata {
}
