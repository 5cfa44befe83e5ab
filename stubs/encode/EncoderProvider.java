// Smallest declaration of a library internal (Glide's ResourceEncoder, with the encode strategy as
// an int) that the merged library code in app.common.AppServices implements; the app's own jobs
// never run that role.
package encode;

import com.bumptech.glide.load.Options;

import java.io.File;

public interface EncoderProvider {
    int getEncodeStrategy(Options options);

    boolean encode(Object data, File file, Options options);
}
