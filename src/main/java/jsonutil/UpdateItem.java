package jsonutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads fields of an update item of the server's JSON reply.
 */
public final class UpdateItem {

    private UpdateItem() {
    }

    /**
     * The value as a string; numbers are given as their text. A missing key throws.
     */
    public static String readString(JSONObject object, String key) throws JSONException {
        return object.getString(key);
    }
}
