package app.installer;

import java.io.File;
import java.util.function.Function;

/** Orders staged parts by their number: 0.apk (the first part written) before 1.apk, ..., 10.apk. */
public final class ApkNameKey implements Function<File, String> {
    @Override
    public String apply(File file) {
        String name = file.getName();
        return String.format(java.util.Locale.ROOT, "%10s", name.substring(0, name.length() - 4));
    }
}
