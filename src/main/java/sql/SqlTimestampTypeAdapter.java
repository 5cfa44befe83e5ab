/*
 * Serializes java.sql.Timestamp by delegating to whatever adapter Gson uses for java.util.Date.
 * Writing passes the Timestamp through as a Date, and reading rebuilds a Timestamp from the
 * millisecond value that adapter returns.
 */
package sql;

import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Date;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

public final class SqlTimestampTypeAdapter extends TypeAdapter<Timestamp> {
    public static final SqlTimestampTypeFactory FACTORY = new SqlTimestampTypeFactory();

    public final TypeAdapter<Date> dateAdapter;

    public SqlTimestampTypeAdapter(TypeAdapter<Date> dateAdapter) {
        this.dateAdapter = dateAdapter;
    }

    @Override
    public Timestamp read(JsonReader in) throws IOException {
        // A null from the Date adapter stays null; otherwise only milliseconds carry over, so
        // sub-millisecond nanos do not survive a round trip.
        Date date = dateAdapter.read(in);
        return date != null ? new Timestamp(date.getTime()) : null;
    }

    @Override
    public void write(JsonWriter out, Timestamp value) throws IOException {
        // Timestamp extends java.util.Date, so the cast always succeeds and the Date adapter
        // decides the output.
        dateAdapter.write(out, (Date) value);
    }
}
