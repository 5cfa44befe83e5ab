// Smallest declaration of a library internal (Glide's DiskCache, here without delete and clear)
// that the merged library code in app.common.AppServices implements; the app's own jobs never run
// that role.
package encode;

import androidx.emoji2.text.v_2;

import com.bumptech.glide.load.Key;

import java.io.File;

public interface ResourceSink {
    void put(Key key, v_2 writer);

    File get(Key key);
}
