/*
 * Read-only view of a media item: text fields, artwork and icon URIs, duration, position, tags and
 * playback flags.
 */
package adb.pairing;

import android.net.Uri;

import java.util.List;

public interface MediaMetadata {

    String getTitle();

    String getArtist();

    String getAlbum();

    String getSubtitle();

    String getDescription();

    Uri getArtworkUri();

    Uri getIconUri();

    long getDuration();

    boolean isLive();

    boolean isExplicit();

    List getTags();

    long getPosition();

    boolean isPlayable();

}
