/*
 * Wraps another MediaMetadata and forwards every getter to it unchanged, except isPlayable, which
 * is fixed to false. When passed to BackupEntity.fromInfo, such a wrapper always gets bit 4 set in
 * flags. The BackupItem read back from that row then reports isPlayable false, whatever the
 * wrapped object said.
 */
package app.backup;

import adb.pairing.MediaMetadata;

import android.net.Uri;

import java.util.List;

public final class DelegatingBackupItem implements MediaMetadata {
    /**
     * Each forwarded call asks the delegate at call time, so later changes in the delegate show
     * through.
     */
    public final MediaMetadata delegate;

    public DelegatingBackupItem(MediaMetadata metadata) {
        this.delegate = metadata;
    }

    @Override
    public final boolean isPlayable() {
        return false;
    }

    @Override
    public final String getTitle() {
        return this.delegate.getTitle();
    }

    @Override
    public final String getArtist() {
        return this.delegate.getArtist();
    }

    @Override
    public final String getAlbum() {
        return this.delegate.getAlbum();
    }

    @Override
    public final List getTags() {
        return this.delegate.getTags();
    }

    @Override
    public final long getDuration() {
        return this.delegate.getDuration();
    }

    @Override
    public final boolean isLive() {
        return this.delegate.isLive();
    }

    @Override
    public final long getPosition() {
        return this.delegate.getPosition();
    }

    @Override
    public final String getDescription() {
        return this.delegate.getDescription();
    }

    @Override
    public final Uri getArtworkUri() {
        return this.delegate.getArtworkUri();
    }

    @Override
    public final boolean isExplicit() {
        return this.delegate.isExplicit();
    }

    @Override
    public final String getSubtitle() {
        return this.delegate.getSubtitle();
    }

    @Override
    public final Uri getIconUri() {
        return this.delegate.getIconUri();
    }
}
