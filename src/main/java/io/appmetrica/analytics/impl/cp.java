package io.appmetrica.analytics.impl;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import app.wireless.ConnectionFuture;

/** Job by kind; kind 2 reads a shell-v2 stream's packets until the exit packet. */
public final class cp implements Callable<Object> {
    public final int kind;
    public final Object target;

    public cp(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Packets are an id byte, a little-endian length and data: 1 stdout, 2 stderr, 3 the exit
     * code. A stream that ends before the exit packet gives exit code -1.
     */
    @Override
    public final Object call() throws Exception {
        DataInputStream input = new DataInputStream((InputStream) target);
        ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        ByteArrayOutputStream stderr = new ByteArrayOutputStream();
        int exitCode = -1;
        try {
            while (true) {
                int id = input.readUnsignedByte();
                int length = Integer.reverseBytes(input.readInt());
                byte[] data = new byte[length];
                input.readFully(data);
                if (id == 1) {
                    stdout.write(data);
                } else if (id == 2) {
                    stderr.write(data);
                } else if (id == 3) {
                    exitCode = length > 0 ? data[0] & 0xff : 0;
                    break;
                }
            }
        } catch (EOFException ignored) {
            // the stream closed without an exit packet
        }
        return new ConnectionFuture(exitCode, stdout.toString(StandardCharsets.UTF_8.name()),
                stderr.toString(StandardCharsets.UTF_8.name()));
    }
}
