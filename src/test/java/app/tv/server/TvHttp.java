package app.tv.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test helper: a plain HTTP/1.1 exchange with a TvWebServer, and a small package to send. */
public final class TvHttp {

    /** Sends head (CRLF lines, with the blank line) and body, and returns the whole reply. */
    public static byte[] exchange(int port, String head, byte[] body) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(10000);
            socket.getOutputStream().write(head.getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().write(body);
            socket.getOutputStream().flush();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            InputStream input = socket.getInputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) reply.write(buffer, 0, count);
            return reply.toByteArray();
        }
    }

    public static String text(int port, String head, byte[] body) throws IOException {
        return new String(exchange(port, head, body), StandardCharsets.UTF_8);
    }

    /**
     * A refused upload is answered before its body is read, and unread bytes would make the close
     * a reset; such calls declare a length and send no body.
     */
    public static String upload(int port, String code, String name, long length, byte[] body) throws IOException {
        return text(port, "POST /upload HTTP/1.1\r\nHost: tv\r\nX-Tapk-Code: " + code + "\r\nX-Tapk-Filename: " + name
                + "\r\nContent-Length: " + length + "\r\n\r\n", body);
    }

    /** A one-entry zip, the shape of every accepted package. */
    public static byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[300]);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
