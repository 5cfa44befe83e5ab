/*
 * Converts java.sql.Date to and from JSON strings for Gson, using the pattern abbreviated month
 * name, day, comma, four-digit year. FACTORY hands out a new adapter only when the requested raw
 * type is exactly java.sql.Date. Both directions lock the adapter, because the one
 * SimpleDateFormat instance is shared by every call on it.
 */
package sql;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public final class SqlDateTypeAdapter extends TypeAdapter<Date> {
    public static final SqlDateFactory FACTORY = new SqlDateFactory();

    /**
     * The single-argument constructor uses the default locale and time zone, so month names follow
     * the device locale.
     */
    public final SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy");

    private SqlDateTypeAdapter() {
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        // A JSON null is consumed and mapped to a Java null, so no parse is attempted.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        String s = in.nextString();
        // Parsing happens under the same lock as write, so read and write never use the format at
        // the same moment.
        synchronized (this) {
            TimeZone originalZone = format.getTimeZone(); // Save current TimeZone
            try {
                java.util.Date utilDate = format.parse(s); // Parse into java.util.Date
                // Only the millisecond value crosses from the parsed java.util.Date into the
                // java.sql.Date.
                return new Date(utilDate.getTime()); // Convert to java.sql.Date
            } catch (ParseException e) {
                // Text that does not match the pattern becomes a JsonSyntaxException naming the
                // input and the JSON path of the value just read.
                throw new JsonSyntaxException("Failed parsing '" + s + "' as SQL Date; at path " + in.getPreviousPath(), e);
            } finally {
                format.setTimeZone(originalZone); // Restore original TimeZone
            }
        }
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        String dateString;

        // SimpleDateFormat is not thread-safe
        synchronized (this) {
            dateString = format.format(value);
        }

        out.value(dateString);
    }

    static final class SqlDateFactory implements TypeAdapterFactory {
        @Override
        public TypeAdapter create(Gson gson, TypeToken type) {
            // Returning null for any other type lets Gson move on to its next factory.
            return type.getRawType() == Date.class ? new SqlDateTypeAdapter() : null;
        }
    }
}
