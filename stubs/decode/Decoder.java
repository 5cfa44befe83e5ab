// Smallest declaration of a library internal (Glide's package-private VideoDecoder.MediaInitializer)
// that the merged library code in app.common.AppServices implements; the app's own jobs never run
// that role.
package decode;

import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

public interface Decoder {
    void initRetriever(MediaMetadataRetriever retriever, Object source);

    void initExtractor(MediaExtractor extractor, Object source) throws IOException;
}
