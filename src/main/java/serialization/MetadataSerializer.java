package serialization;

import com.google.gson.Gson;

/** Writes a backup's metadata objects as the JSON stored in the archive. */
public final class MetadataSerializer {
    private final Gson gson = new Gson();

    public String toJson(Object metadata) {
        return gson.toJson(metadata);
    }
}
