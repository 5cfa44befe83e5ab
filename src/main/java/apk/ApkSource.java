package apk;

import java.io.InputStream;

/**
 * A single APK to inspect: read in place through its file path when it has one, otherwise
 * through a stream.
 */
public interface ApkSource {
    /** The APK's path, or null when it can only be read as a stream. */
    String getFilePath();

    /** Opens the APK's bytes; the caller closes the stream. */
    InputStream openInputStream() throws Exception;
}
