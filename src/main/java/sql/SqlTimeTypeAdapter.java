/*
 * Converts java.sql.Time to and from JSON strings for Gson, using a 12-hour clock with hours,
 * minutes, seconds and an AM/PM marker. FACTORY creates a new adapter only for the exact raw type
 * java.sql.Time. Read and write both lock the adapter because they share one SimpleDateFormat.
 */
package sql;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import java.io.IOException;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public final class SqlTimeTypeAdapter extends TypeAdapter<Time> {
    public static final SqlTimeFactory FACTORY = new SqlTimeFactory();

    /**
     * The pattern has no date fields, so a parsed value carries the time of day on the format's
     * base day.
     */
    public final SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss a");

    private SqlTimeTypeAdapter() {
    }

    @Override
    public Time read(JsonReader in) throws IOException {
        // A JSON null is consumed and returned as null without parsing.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        String s = in.nextString();
        synchronized (this) {
            TimeZone originalZone = format.getTimeZone(); // Save current TimeZone
            try {
                Date date = format.parse(s); // Parse into java.util.Date
                return new Time(date.getTime()); // Convert to java.sql.Time
            } catch (ParseException e) {
                // Input that does not match the pattern is reported as a JsonSyntaxException
                // containing the text and the JSON path just read.
                throw new JsonSyntaxException("Failed parsing '" + s + "' as SQL Time; at path " + in.getPreviousPath(), e);
            } finally {
                format.setTimeZone(originalZone); // Restore original TimeZone
            }
        }
    }

    @Override
    public void write(JsonWriter out, Time value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        String timeString;

        // SimpleDateFormat is not thread-safe
        synchronized (this) {
            // The formatted text depends on the default locale for the AM/PM marker.
            timeString = format.format(value);
        }

        out.value(timeString);
    }

    static final class SqlTimeFactory implements TypeAdapterFactory {
        @Override
        public TypeAdapter create(Gson gson, TypeToken type) {
            // Any other raw type returns null, so Gson tries the next factory.
            return type.getRawType() == Time.class ? new SqlTimeTypeAdapter() : null;
        }
    }
}
