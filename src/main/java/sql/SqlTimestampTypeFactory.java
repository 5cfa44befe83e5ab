package sql;

import gson.Gson;
import gson.TypeAdapter;
import gson.TypeAdapterFactory;

import java.sql.Timestamp;
import java.util.Date;

import reflect.TypeToken;

public class SqlTimestampTypeFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (type.rawType == Timestamp.class) {
            // Timestamps reuse whatever adapter Gson holds for java.util.Date, including its
            // format.
            TypeAdapter<Date> dateTypeAdapter = gson.getAdapter(new TypeToken<>(Date.class));
            // The unchecked cast is sound because rawType was checked just above.
            return (TypeAdapter<T>) new SqlTimestampTypeAdapter(dateTypeAdapter);
        } else
            return null;
    }
}
