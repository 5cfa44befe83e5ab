package app.adbstream;

import java.io.IOException;
import java.io.OutputStream;

import app.tls.AppDetailsAdapter;

/** The writing side of an ADB stream: what is written goes to the daemon in WRTE frames. */
public final class StreamInput extends OutputStream {
    public final AppDetailsAdapter stream;

    public StreamInput(AppDetailsAdapter stream) {
        this.stream = stream;
    }

    @Override
    public final void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public final void write(byte[] data, int offset, int length) throws IOException {
        stream.write(data, offset, length);
    }
}
