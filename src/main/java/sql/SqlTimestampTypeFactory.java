/*
 * Supplies the Timestamp adapter to Gson for the exact raw type java.sql.Timestamp, looking up the
 * Date adapter from the same Gson instance when create runs.
 */
package sql;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import java.sql.Timestamp;
import java.util.Date;

import com.google.gson.reflect.TypeToken;

public class SqlTimestampTypeFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (type.getRawType() == Timestamp.class) {
            TypeAdapter<Date> dateTypeAdapter = gson.getAdapter(TypeToken.get(Date.class));
            return (TypeAdapter<T>) new SqlTimestampTypeAdapter(dateTypeAdapter);
        } else
            return null;
    }
}
