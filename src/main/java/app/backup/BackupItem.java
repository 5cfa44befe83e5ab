/*
 * Presents a stored backup through the getters that BackupEntity.fromInfo reads, so each column
 * comes back under the getter it was filled from: label as title, package as album, version code
 * as duration, export time as position, and the component list as tags.
 */
package app.backup;

import results.BackupResult;

import adb.pairing.MediaMetadata;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class BackupItem implements BackupResult {
    public BackupEntity entity;
    public ArrayList<BackupComponentEntity> components;

    @Override
    public final String getDescription() {
        return this.entity.storageId;
    }

    @Override
    public final String getTitle() {
        return this.entity.label;
    }

    @Override
    public final Uri getArtworkUri() {
        // Builds a file uri from the saved iconFile path, while getIconUri parses the stored uri
        // string; a null iconFile makes the File constructor throw NullPointerException.
        return Uri.fromFile(new File(this.entity.iconFile));
    }

    @Override
    public final String getArtist() {
        return this.entity.contentHash;
    }

    @Override
    public final String getAlbum() {
        return this.entity.packageName;
    }

    @Override
    public final List getTags() {
        return this.components;
    }

    @Override
    public final long getDuration() {
        return this.entity.versionCode;
    }

    @Override
    public final String getSubtitle() {
        return this.entity.versionName;
    }

    @Override
    public final long getPosition() {
        return this.entity.exportTimestamp;
    }

    @Override
    public final boolean isPlayable() {
        // Inverted because bit 4 records not playable: flags 0 gives true and flags 4 gives false.
        return !((this.entity.flags & BackupEntity.FLAG_SBS_3) == BackupEntity.FLAG_SBS_3);
    }

    @Override
    public final boolean isLive() {
        return (this.entity.flags & BackupEntity.FLAG_SBS_2) == BackupEntity.FLAG_SBS_2;
    }

    @Override
    public final boolean isExplicit() {
        return (this.entity.flags & BackupEntity.FLAG_SBS_1) == BackupEntity.FLAG_SBS_1;
    }

    @Override
    public final Uri getIconUri() {
        return Uri.parse(this.entity.uri);
    }
}
