/*
 * Holds one backup row and builds it from a MediaMetadata plus the saved icon file, mapping each
 * metadata getter to a column and packing three booleans into flags.
 */
package app.backup;

import adb.pairing.MediaMetadata;

import java.io.File;

public final class BackupEntity {
    /**
     * Bit values for flags: 1 when explicit, 2 when live, 4 when not playable; BackupItem tests
     * the same bits to answer those getters.
     */
    static final long FLAG_SBS_1 = 1L;
    static final long FLAG_SBS_2 = 2L;
    static final long FLAG_SBS_3 = 4L;
    public String uri;
    public String label;
    public String packageName;
    public String versionName;
    public long versionCode;
    public long exportTimestamp;
    public String iconFile;
    public String contentHash;
    public String storageId;
    public long flags;

    public static BackupEntity fromInfo(MediaMetadata info, File file) {
        BackupEntity entity = new BackupEntity();
        entity.uri = info.getIconUri().toString();
        entity.packageName = info.getAlbum();
        entity.label = info.getTitle();
        entity.versionName = info.getSubtitle();
        entity.versionCode = info.getDuration();
        entity.exportTimestamp = info.getPosition();
        entity.iconFile = file.getAbsolutePath();
        entity.contentHash = info.getArtist();
        entity.storageId = info.getDescription();
        // Bits are ORed onto a starting value of zero, so an explicit item that is not playable
        // gets flags 5.
        if (info.isExplicit()) {
            entity.flags |= FLAG_SBS_1;
        }
        if (info.isLive()) {
            entity.flags |= FLAG_SBS_2;
        }
        if (!info.isPlayable()) {
            entity.flags |= FLAG_SBS_3;
        }
        return entity;
    }
}
