package app.archive.reader;

import android.content.Context;

/** Options of one read for the install sheet. */
public final class ReadOptions {
    public final Context context;

    public ReadOptions(Context context) {
        this.context = context;
    }
}
