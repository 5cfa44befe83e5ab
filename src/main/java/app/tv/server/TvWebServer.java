/*
 * Runs a one-client-at-a-time HTTP/1.x server on a chosen IPv4 address, in one of two modes fixed
 * by the constructor that was called. Mode 0 shows a download page and streams a file. Mode 1
 * serves an upload page and its logo, then takes a POSTed package body into the cache directory.
 * Both constructors bind the socket and start a worker thread built from TaskRunnable, which calls
 * handleConnection. Both modes check the shared code before giving out anything sensitive, and
 * close releases the listening socket, the current socket and the thread.
 */
package app.tv.server;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.emoji2.text.n_2;
import androidx.lifecycle.f0_2;

import app.listeners.MultiCallback;
import app.listeners.ReceiveStateRunnable;
import app.listeners.UiUpdateRunnable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.TvExportActivity;
import ru.jalvatra.tapk.ui.activities.TvReceiveActivity;

/**
 * Small HTTP server on the local network: mode 0 offers a file for download,
 * mode 1 serves an upload page and accepts an uploaded package.
 */
public final class TvWebServer implements AutoCloseable {

    /**
     * Application context, so the server does not hold the activity it was created from; used for
     * strings, resources and the cache directory.
     */
    public final Context context;
    /**
     * Holds the File to offer in mode 0 and the f0_2 receiver in mode 1; handleConnection casts it
     * according to mode.
     */
    public final Object source;
    public final String code;
    /**
     * Holds the MultiCallback in mode 0 and the logo image bytes in mode 1; the upload branch
     * casts it to byte[] for /logo.png.
     */
    public final Object payload;
    /**
     * Bound to a system-chosen free port because port 0 is passed, and only on the given address.
     */
    public final ServerSocket serverSocket;
    public final Thread thread;
    /**
     * 0 for the download server, 1 for the upload server; every switch in the class sends any
     * value other than 0 to the upload branch.
     */
    public final int mode;
    /**
     * Set by close before the sockets are closed; volatile so the worker thread sees the change
     * without locking.
     */
    public volatile boolean closed;
    /**
     * Volatile because close runs on another thread and must see the socket currently being served
     * in order to close it.
     */
    public volatile Socket activeSocket;

    /**
     * Download-mode constructor; the listen backlog of 4 lets a few connections queue while one is
     * being served.
     */
    public TvWebServer(@NonNull TvExportActivity owner, @NonNull Inet4Address address,
                       @NonNull String code, @NonNull File apk, @NonNull MultiCallback callback) throws IOException {
        mode = 0;
        context = owner.getApplicationContext();
        this.code = code;
        source = apk;
        payload = callback;
        serverSocket = new ServerSocket(0, 4, address);
        // Started last, after every final field is assigned, so the worker sees a fully built
        // object.
        thread = new Thread(new TaskRunnable(0, this), "TvDownloadServer");
        thread.start();
    }

    /**
     * Upload-mode constructor; the logo resource is read fully into memory here so that each
     * /logo.png request is served from the byte array.
     */
    public TvWebServer(@NonNull TvReceiveActivity owner, @NonNull Inet4Address address,
                       @NonNull String code, @NonNull f0_2 callback) throws IOException {
        mode = 1;
        context = owner.getApplicationContext();
        this.code = code;
        source = callback;
        // The stream is copied in 8 KiB chunks until read returns -1, and try-with-resources
        // closes both streams even if reading fails.
        try (InputStream logoInput = context.getResources().openRawResource(R.drawable.logo);
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = logoInput.read(buffer)) != -1) output.write(buffer, 0, count);
            payload = output.toByteArray();
        }
        // A backlog of 1 keeps at most one pending upload connection queued.
        serverSocket = new ServerSocket(0, 1, address);
        thread = new Thread(new TaskRunnable(1, this), "TvUploadServer");
        thread.start();
    }

    @Override
    public void close() {
        switch (mode) {
            case 0:
                closed = true;
                try {
                    serverSocket.close();
                } catch (IOException ignored) {
                }
                Socket socket0 = activeSocket;
                if (socket0 != null) try {
                    socket0.close();
                } catch (IOException ignored) {
                }
                thread.interrupt();
                break;
            default:
                closed = true;
                try {
                    serverSocket.close();
                } catch (IOException ignored) {
                }
                Socket socket1 = activeSocket;
                if (socket1 != null) try {
                    socket1.close();
                } catch (IOException ignored) {
                }
                thread.interrupt();
                break;
        }
    }

    /**
     * Handles exactly one request per socket and always answers with Connection: close, so no
     * keep-alive loop is needed. The request line must have three space-separated parts with an
     * HTTP/1.x version. Header lines are read until a blank line, with their summed length capped
     * at 16 KiB; for example a 40-character request line plus 400 header lines of 41 characters
     * each reaches 16,440 and gets 431.
     */
    public void handleConnection(@NonNull Socket socket) throws IOException {
        switch (mode) {
            case 0: {
                BufferedInputStream input = new BufferedInputStream(socket.getInputStream());
                String request = readLine(input);
                // A null line means the client closed before sending anything, so nothing is
                // written back.
                if (request == null) return;
                String[] parts = request.split(" ");
                if (parts.length != 3 || !parts[2].startsWith("HTTP/1.")) {
                    sendText(socket, 400, "text/plain; charset=utf-8", "Bad request");
                    return;
                }
                // The count starts with the request line; CR and LF are not counted because
                // readLine drops them.
                int headerBytes = request.length();
                while (true) {
                    String line = readLine(input);
                    if (line == null || line.isEmpty()) break;
                    headerBytes += line.length();
                    if (headerBytes > 16 * 1024) {
                        sendText(socket, 431, "text/plain; charset=utf-8", "Headers too large");
                        return;
                    }
                }
                // In download mode, a missing or wrong token, a non-GET method and an unknown path
                // all reach the same 404 at the end, so a caller without the code cannot tell a
                // valid path from an invalid one.
                if ("GET".equals(parts[0])) {
                    // The request target is only a path and query, so a fixed scheme and host are
                    // prefixed to give Uri a full URL to parse.
                    Uri requestUri = Uri.parse("http://localhost" + parts[1]);
                    String provided = requestUri.getQueryParameter("token");
                    // MessageDigest.isEqual compares every byte rather than stopping at the first
                    // mismatch; a token of a different length simply fails.
                    if (provided != null && MessageDigest.isEqual(code.getBytes(StandardCharsets.US_ASCII), provided.getBytes(StandardCharsets.US_ASCII))) {
                        String path = requestUri.getPath();
                        File apk = (File) source;
                        if ("/".equals(path)) {
                            String title = TextUtils.htmlEncode(context.getString(R.string.tv_export_web_title));
                            String description = TextUtils.htmlEncode(context.getString(R.string.tv_export_web_description, apk.getName()));
                            String download = TextUtils.htmlEncode(context.getString(R.string.tv_export_web_download));
                            // This page carries no script, so it is sent through sendText, whose
                            // Content-Security-Policy allows only inline styles. The link repeats
                            // the token so the follow-up /download request passes the same check.
                            sendText(socket, 200, "text/html; charset=utf-8", "<!doctype html><html lang=\"" + Locale.getDefault().getLanguage()
                                    + "\"><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>"
                                    + title + "</title><style>body{font:18px system-ui;max-width:540px;margin:8vh auto;padding:20px;color:#eee;"
                                    + "background:#161b1f}a{display:block;box-sizing:border-box;width:100%;margin-top:24px;padding:14px;font:inherit;"
                                    + "text-align:center;border-radius:8px;background:#1595cf;color:white;text-decoration:none}</style><h1>"
                                    + title + "</h1><p>" + description + "</p><a href=\"/download?token=" + code + "\">" + download + "</a></html>");
                            return;
                        }
                        if ("/download".equals(path)) {
                            // The file is checked again at request time because it may have been
                            // removed since the server started.
                            if (!apk.isFile()) {
                                sendText(socket, 404, "text/plain; charset=utf-8", context.getString(R.string.tv_export_web_not_found));
                                return;
                            }
                            // Quotes, CR and LF are replaced so the name cannot end the quoted
                            // filename or split the header.
                            String fileName = apk.getName().replace('"', '_').replace('\r', '_').replace('\n', '_');
                            // URLEncoder turns spaces into '+', which the filename* form does not
                            // accept, so they become %20; for example "My App.apk" becomes
                            // "My%20App.apk".
                            String encodedName = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
                            // Only a name ending in .apk, in any case, is labelled as an Android
                            // package; every other name is sent as a ZIP.
                            String type = fileName.toLowerCase(Locale.ROOT).endsWith(".apk")
                                    ? "application/vnd.android.package-archive" : "application/zip";
                            OutputStream output = socket.getOutputStream();
                            // The header is encoded as US-ASCII, so non-ASCII characters in the
                            // plain filename become '?', while filename* carries the full UTF-8
                            // name. Content-Length is taken from the file size before streaming
                            // starts.
                            output.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: "
                                    + apk.length() + "\r\nContent-Disposition: attachment; filename=\"" + fileName
                                    + "\"; filename*=UTF-8''" + encodedName
                                    + "\r\nCache-Control: no-store\r\nX-Content-Type-Options: nosniff\r\nConnection: close\r\n\r\n")
                                    .getBytes(StandardCharsets.US_ASCII));
                            // The file is streamed in 64 KiB chunks straight to the socket, so it
                            // is never held in memory as a whole.
                            try (InputStream apkInput = new FileInputStream(apk)) {
                                byte[] buffer = new byte[64 * 1024];
                                int count;
                                while ((count = apkInput.read(buffer)) != -1) output.write(buffer, 0, count);
                            }
                            output.flush();
                            return;
                        }
                    }
                }
                sendText(socket, 404, "text/plain; charset=utf-8", context.getString(R.string.tv_export_web_not_found));
                break;
            }
            default: {
                BufferedInputStream input = new BufferedInputStream(socket.getInputStream());
                // From here on the upload branch parses headers into a map, because it needs the
                // code, filename and Content-Length headers.
                String request = readHeaderLine(input);
                if (request == null) return;
                String[] parts = request.split(" ");
                if (parts.length != 3 || !parts[2].startsWith("HTTP/1.")) {
                    sendUtf8Text(socket, 400, "text/plain; charset=utf-8", "Bad request");
                    return;
                }
                // Keys are lowercased and values trimmed; if a header repeats, the last value
                // wins.
                HashMap<String, String> headers = new HashMap<>();
                int headerBytes = request.length();
                String line;
                while (true) {
                    line = readHeaderLine(input);
                    if (line == null || line.isEmpty()) break;
                    headerBytes += line.length();
                    if (headerBytes > 16 * 1024) {
                        sendUtf8Text(socket, 431, "text/plain; charset=utf-8", "Headers too large");
                        return;
                    }
                    // A line with no colon, or one starting with a colon, has no header name and
                    // is refused with 400.
                    int separator = line.indexOf(':');
                    if (separator <= 0) {
                        sendUtf8Text(socket, 400, "text/plain; charset=utf-8", "Bad request");
                        return;
                    }
                    headers.put(line.substring(0, separator).trim().toLowerCase(Locale.ROOT), line.substring(separator + 1).trim());
                }
                // Unlike the download branch, the raw target is parsed as is, so getPath and
                // getQueryParameter work on a relative path-and-query string.
                Uri requestUri = Uri.parse(parts[1]);
                String path = requestUri.getPath();
                // The page is served when the code query parameter is absent, leaving the field
                // empty, and when it matches. Only a present but wrong code gets 403.
                if ("GET".equals(parts[0]) && "/".equals(path)) {
                    String provided = requestUri.getQueryParameter("code");
                    if (provided != null && !MessageDigest.isEqual(code.getBytes(StandardCharsets.US_ASCII), provided.getBytes(StandardCharsets.US_ASCII))) {
                        sendUtf8Text(socket, 403, "text/plain; charset=utf-8", context.getString(R.string.tv_web_bad_code));
                        return;
                    }
                    String title = TextUtils.htmlEncode(context.getString(R.string.tv_web_title));
                    String file = TextUtils.htmlEncode(context.getString(R.string.tv_web_file));
                    String pin = TextUtils.htmlEncode(context.getString(R.string.tv_web_code));
                    String send = TextUtils.htmlEncode(context.getString(R.string.tv_web_send));
                    String app = TextUtils.htmlEncode(context.getString(R.string.app_name));
                    // JSONObject.quote makes the supplied code a JavaScript string literal, so
                    // quotes or backslashes in it cannot leave the string; the absent case becomes
                    // an empty literal.
                    String presetCode = provided == null ? "''" : JSONObject.quote(provided);
                    String uploadError = JSONObject.quote(context.getString(R.string.tv_web_upload_error)).replace("<", "\\u003c");
                    // This page relies on inline script and a same-origin XMLHttpRequest, so it
                    // goes through sendBytes, whose policy allows inline scripts, connections to
                    // itself and the /logo.png image. The script sends the raw file as the POST
                    // body, with the code and the URI-encoded filename in custom headers.
                    sendUtf8Text(socket, 200, "text/html; charset=utf-8", "<!doctype html><html lang=\"" + Locale.getDefault().getLanguage()
                            + "\"><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>"
                            + title + "</title><style>body{font:18px system-ui;max-width:540px;margin:8vh auto;padding:20px;color:#eee;"
                            + "background:#161b1f}.brand{display:flex;align-items:center;gap:14px}.brand img{width:64px;height:64px;border-radius:14px}"
                            + ".brand h1{margin:0}label{display:block;margin:22px 0 8px}input,button{box-sizing:border-box;width:100%;padding:14px;font:inherit;border-radius:8px}"
                            + "button{margin-top:24px;background:#1595cf;color:white;border:0}progress{width:100%;margin-top:20px}</style>"
                            + "<header class=\"brand\"><img src=\"/logo.png\" alt=\"" + app + "\"><h1>" + title + "</h1></header><label for=\"file\">" + file
                            + "</label><input id=\"file\" type=\"file\" accept=\".apk,.apks,.apkm,.xapk\"><label for=\"pin\">" + pin
                            + "</label><input id=\"pin\" inputmode=\"numeric\" maxlength=\"8\" autocomplete=\"off\"><button id=\"send\">" + send
                            + "</button><progress id=\"progress\" max=\"100\" value=\"0\" hidden></progress><p id=\"status\"></p><script>"
                            + "document.getElementById('pin').value=" + presetCode + ";"
                            + "document.getElementById('send').onclick=function(){let f=document.getElementById('file').files[0],p=document.getElementById('pin').value.trim(),"
                            + "s=document.getElementById('status'),b=this,q=document.getElementById('progress');if(!f||!p)return;b.disabled=true;q.hidden=false;q.value=0;s.textContent='';"
                            + "let x=new XMLHttpRequest();x.open('POST','/upload');x.setRequestHeader('X-Tapk-Code',p);"
                            + "x.setRequestHeader('X-Tapk-Filename',encodeURIComponent(f.name));"
                            + "x.upload.onprogress=function(e){if(e.lengthComputable)q.value=Math.round(e.loaded*100/e.total)};"
                            + "x.onload=function(){b.disabled=false;s.textContent=x.responseText};"
                            + "x.onerror=function(){b.disabled=false;s.textContent=" + uploadError + "};"
                            + "x.send(f)};</script></html>");
                    return;
                }
                if ("GET".equals(parts[0]) && "/logo.png".equals(path)) {
                    sendBytes(socket, 200, "image/png", (byte[]) payload);
                    return;
                }
                // Every request other than GET /, GET /logo.png and POST /upload gets a plain 404.
                if (!"POST".equals(parts[0]) || !"/upload".equals(path)) {
                    sendUtf8Text(socket, 404, "text/plain; charset=utf-8", "Not found");
                    return;
                }
                f0_2 callback = (f0_2) source;
                // The upload code comes from the header, not the URL, and is checked before the
                // body is read, so a wrong code never writes anything to disk.
                String provided = headers.get("x-tapk-code");
                if (provided == null || !MessageDigest.isEqual(
                        code.getBytes(StandardCharsets.US_ASCII), provided.getBytes(StandardCharsets.US_ASCII))) {
                    sendUtf8Text(socket, 403, "text/plain; charset=utf-8", context.getString(R.string.tv_web_bad_code));
                    return;
                }
                String fileNameHeader = headers.get("x-tapk-filename");
                String displayName = null;
                // The encoded header may be at most 768 characters; decoding failures are caught
                // and leave displayName null, which ends in a 400 below.
                if (fileNameHeader != null && fileNameHeader.length() <= 768) {
                    try {
                        displayName = URLDecoder.decode(fileNameHeader, "UTF-8");
                    } catch (Exception ignored) {
                    }
                    // Decoded names that are empty, longer than 255 characters, or that contain a
                    // slash, a backslash or NUL are dropped; for example "..%2Fx.apk" decodes to
                    // "../x.apk" and is refused.
                    if (displayName != null && (displayName.isEmpty() || displayName.length() > 255 || displayName.contains("/") || displayName.contains("\\") || displayName.indexOf(0) >= 0)) {
                        displayName = null;
                    }
                }
                String extension = null;
                if (displayName != null) {
                    String lower = displayName.toLowerCase(Locale.ROOT);
                    // Names are matched case-insensitively, and the matched extension becomes the
                    // temp file suffix; for example "Game.XAPK" gives ".xapk".
                    String[] allowed = {".apk", ".apks", ".apkm", ".xapk"};
                    for (String candidate : allowed) if (lower.endsWith(candidate)) { extension = candidate; break; }
                }
                if (extension == null) {
                    sendUtf8Text(socket, 400, "text/plain; charset=utf-8", context.getString(R.string.tv_web_bad_file));
                    return;
                }
                long length;
                try {
                    // A missing header makes headers.get return null, and Long.parseLong(null)
                    // throws NumberFormatException, so a request without a length gets 411 along
                    // with any non-numeric value.
                    length = Long.parseLong(headers.get("content-length"));
                } catch (Exception ignored) {
                    sendUtf8Text(socket, 411, "text/plain; charset=utf-8", context.getString(R.string.tv_web_upload_error));
                    return;
                }
                // The limit is 2,147,483,648 bytes; a length of zero is refused too, so the body
                // loop and the signature check always have at least one byte to work with.
                if (length <= 0 || length > 2L * 1024 * 1024 * 1024) {
                    sendUtf8Text(socket, 413, "text/plain; charset=utf-8", context.getString(R.string.tv_web_too_large));
                    return;
                }
                File directory = new File(context.getCacheDir(), "tv-receive");
                // && binds tighter than ||, so this fails when the directory is missing and cannot
                // be created, or when the path exists but is not a directory.
                if (!directory.exists() && !directory.mkdirs() || !directory.isDirectory()) {
                    sendUtf8Text(socket, 500, "text/plain; charset=utf-8", context.getString(R.string.tv_web_upload_error));
                    return;
                }
                // Keep a 16 MiB reserve of free space
                StatFs stats = new StatFs(directory.getAbsolutePath());
                // For example, with 100 MiB available, uploads above 84 MiB get 507.
                if (length > stats.getAvailableBytes() - 16L * 1024 * 1024) {
                    sendUtf8Text(socket, 507, "text/plain; charset=utf-8", context.getString(R.string.tv_web_no_space));
                    return;
                }
                // The random temp name keeps concurrent or earlier uploads from colliding, and the
                // file is created before the try so the finally block always has something to
                // delete.
                File received = File.createTempFile("received-", extension, directory);
                // Becomes true only once the file has been passed to the UI thread; until then,
                // every exit from the try, including early returns and exceptions, deletes the
                // file and posts ReceiveStateRunnable with 1.
                boolean handedOff = false;
                try {
                    ((TvReceiveActivity) callback.b).runOnUiThread(new ReceiveStateRunnable(callback, 0));
                    // The body is read from the same buffered stream as the headers, because bytes
                    // after the blank line may already sit in its buffer; reading the raw socket
                    // stream would lose them.
                    try (OutputStream output = new FileOutputStream(received)) {
                        byte[] buffer = new byte[64 * 1024];
                        long remaining = length;
                        int lastProgress = -1;
                        // The deadline is one hour of elapsed real time from the start of the
                        // body, checked before each read.
                        long deadline = SystemClock.elapsedRealtime() + 60 * 60 * 1000L;
                        while (remaining > 0) {
                            if (SystemClock.elapsedRealtime() > deadline) throw new IOException("Upload timed out");
                            // Each read asks for at most the bytes still expected, so nothing
                            // after the declared Content-Length is consumed.
                            int count = input.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                            // A stream that ends before Content-Length is reached throws, and the
                            // finally block then deletes the partial file.
                            if (count < 0) throw new IOException("Upload ended early");
                            output.write(buffer, 0, count);
                            remaining -= count;
                            // Whole-percent progress; for example, with a length of 1,000 and 600
                            // bytes remaining it is 400 * 100 / 1000 = 40. UI updates are posted
                            // only when this value changes, so there are at most 101 of them.
                            int progress = (int) ((length - remaining) * 100 / length);
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                ((TvReceiveActivity) callback.b).runOnUiThread(new UiUpdateRunnable(progress, 0, callback));
                            }
                        }
                    }
                    // Every accepted package format is a ZIP archive, which starts with "PK\3\4"
                    boolean apksPackage;
                    // Each read returns -1 at end of file and the && chain stops at the first
                    // mismatch, so a shorter or different file fails the check.
                    try (InputStream verification = new FileInputStream(received)) {
                        apksPackage = verification.read() == 'P' && verification.read() == 'K'
                                && verification.read() == 3 && verification.read() == 4;
                    }
                    if (!apksPackage) {
                        sendUtf8Text(socket, 400, "text/plain; charset=utf-8", context.getString(R.string.tv_web_bad_file));
                        return;
                    }
                    String finalName = displayName;
                    File finalApk = received;
                    // Set before posting, so the finally block no longer deletes the file once n_2
                    // has taken the file and display name to the UI thread.
                    handedOff = true;
                    ((TvReceiveActivity) callback.b).runOnUiThread(new n_2(callback, finalApk, finalName, 3));
                    // The success reply is sent after the hand-off; if writing it fails, the file
                    // stays with the UI side because handedOff is already true.
                    sendUtf8Text(socket, 200, "text/plain; charset=utf-8", context.getString(R.string.tv_web_sent));
                } finally {
                    // The finally block also runs for the early return after a failed signature
                    // check, so a rejected file is removed as well.
                    if (!handedOff) {
                        received.delete();
                        ((TvReceiveActivity) callback.b).runOnUiThread(new ReceiveStateRunnable(callback, 1));
                    }
                }
                break;
            }
        }
    }

    /**
     * Reads one line byte by byte, treating each byte as a char in the range 0–255. LF ends the
     * line and every CR is dropped wherever it appears. A line may hold up to 16,384 kept
     * characters; one more non-LF byte throws IOException.
     */
    @Nullable
    public static String readLine(@NonNull BufferedInputStream input) throws IOException {
        StringBuilder line = new StringBuilder();
        int value;
        while ((value = input.read()) != -1 && value != '\n') {
            if (line.length() >= 16 * 1024) {
                throw new IOException("Header too large");
            }
            if (value != '\r') {
                line.append((char) value);
            }
        }
        // Returns null only when the stream ended before any character was kept; a final line
        // without LF is still returned, and an empty line means the end of the headers.
        return value == -1 && line.length() == 0 ? null : line.toString();
    }

    /**
     * Same reading rules as readLine: LF ends the line, every CR is dropped, lines are capped at
     * 16,384 characters, and null means the stream ended with nothing read; the upload branch uses
     * this one.
     */
    @Nullable
    public static String readHeaderLine(@NonNull BufferedInputStream input) throws IOException {
        StringBuilder line = new StringBuilder();
        int value;
        while ((value = input.read()) != -1 && value != '\n') {
            if (line.length() >= 16 * 1024) {
                throw new IOException("Header too large");
            }
            if (value != '\r') {
                line.append((char) value);
            }
        }
        return value == -1 && line.length() == 0 ? null : line.toString();
    }

    /**
     * Writes a complete response in one go: ASCII headers, then the UTF-8 body, with
     * Content-Length counting encoded bytes, not characters. Its policy allows no scripts or
     * images, so it suits plain text and the download page only.
     */
    public static void sendText(@NonNull Socket socket, int status, @NonNull String type, @NonNull String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        // The reason phrase is "OK" only for 200; any other status, such as 404, is sent as
        // "Error".
        String headers = "HTTP/1.1 " + status + ' ' + (status == 200 ? "OK" : "Error")
                + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length
                + "\r\nCache-Control: no-store"
                + "\r\nX-Content-Type-Options: nosniff"
                + "\r\nContent-Security-Policy: default-src 'none'; style-src 'unsafe-inline'"
                + "\r\nConnection: close\r\n\r\n";
        OutputStream output = socket.getOutputStream();
        output.write(headers.getBytes(StandardCharsets.US_ASCII));
        output.write(body);
        output.flush();
    }

    /**
     * Like sendText but for a ready byte array, with a policy that also allows inline script,
     * same-origin connections and same-origin images; the upload page and logo depend on these.
     */
    public static void sendBytes(@NonNull Socket socket, int status, @NonNull String type, @NonNull byte[] body) throws IOException {
        String headers = "HTTP/1.1 " + status + ' ' + (status == 200 ? "OK" : "Error")
                + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length
                + "\r\nCache-Control: no-store"
                + "\r\nX-Content-Type-Options: nosniff"
                + "\r\nContent-Security-Policy: default-src 'none'; style-src 'unsafe-inline'; script-src 'unsafe-inline'; connect-src 'self'; img-src 'self'"
                + "\r\nConnection: close\r\n\r\n";
        OutputStream output = socket.getOutputStream();
        output.write(headers.getBytes(StandardCharsets.US_ASCII));
        output.write(body);
        output.flush();
    }

    /**
     * UTF-8 text sent through sendBytes, so upload-mode replies, including errors, share its wider
     * policy.
     */
    public static void sendUtf8Text(@NonNull Socket socket, int status, @NonNull String type, @NonNull String text) throws IOException {
        sendBytes(socket, status, type, text.getBytes(StandardCharsets.UTF_8));
    }
}
