// Stand-in for the app's update server (https://updates-host.example/api_updates.php) and its
// client-version check (https://apkstore.example/client_version.php), which can't be reached.
// A small JDK HttpServer on 127.0.0.1 that answers from the packages posted and a catalogue file
// of available versions. The app talks to it when the system property "tapk.server" holds its
// address (see AndroidUtils.serverUrl). Run: java updateserver.UpdateServer CATALOGUE.json [PORT]
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The catalogue is a JSON object: "packages" lists the available versions
 * ({package_name, app_label, version, version_code, icon, href, beta, mismatch}), "client"
 * describes the app's own releases ({version_code, min_version_code, message, download_link}),
 * and an optional "status" word (for example "TIMING") is answered to every update request
 * instead of a list.
 */
public final class UpdateServer implements Closeable {
    /**
     * Bound to the loopback address only, with one context "/" so that every path reaches handle,
     * which routes by path and method itself.
     */
    private final HttpServer server;
    /**
     * Read again on each request, so edits to the catalogue file take effect without a restart.
     */
    private final Path catalogue;
    /** Client ids handed out, with their codes. */
    private final Map<String, String> clients = new HashMap<>();

    /**
     * Serving starts as soon as the object exists; a port of 0 lets the system pick a free one,
     * and a backlog of 0 asks for the system default.
     */
    private UpdateServer(Path catalogue, int port) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static UpdateServer start(Path catalogue) throws IOException {
        return new UpdateServer(catalogue, 0);
    }

    /** The address to put into the "tapk.server" property. */
    public String url() {
        // Reports the port actually bound, so after start(catalogue) this gives the port the
        // system chose, not 0.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // The port defaults to 8080; main returns at once while the server goes on answering on
        // its own thread.
        UpdateServer server = new UpdateServer(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("update server at " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            // The catalogue is parsed before routing, so a malformed catalogue answers 500 for
            // every path, even one that would otherwise get 404.
            JSONObject available = new JSONObject(new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8));
            if (path.equals("/api_updates.php") && "POST".equals(exchange.getRequestMethod())) {
                JSONObject request;
                try {
                    // A body that is not a JSON object gets the same EMPTY_REQUEST answer as a
                    // request that lists no packages.
                    request = new JSONObject(read(exchange.getRequestBody()));
                } catch (JSONException e) {
                    reply(exchange, 200, new JSONObject().put("status", "EMPTY_REQUEST"));
                    return;
                }
                reply(exchange, 200, answerUpdates(available, request));
            } else if (path.equals("/client_version.php") && "GET".equals(exchange.getRequestMethod())) {
                // The query is passed undecoded; a catalogue without a "client" object always
                // answers that no update is needed.
                reply(exchange, 200, answerClientVersion(available.optJSONObject("client"), exchange.getRequestURI().getRawQuery()));
            } else {
                reply(exchange, 404, null);
            }
        } catch (JSONException e) {
            // Any JSONException, such as a catalogue version lacking "package_name" or "version",
            // is answered with an empty 500.
            reply(exchange, 500, null);
        }
    }

    /**
     * Synchronized because it reads and writes the clients map; that map is held in memory only,
     * so ids issued before a restart get CLIENT_ID_NOT_FOUND afterwards.
     */
    private synchronized JSONObject answerUpdates(JSONObject catalogue, JSONObject request) throws JSONException {
        JSONArray installed = request.optJSONArray("packages");
        if (installed == null || installed.length() == 0)
            return new JSONObject().put("status", "EMPTY_REQUEST");
        // Checked before the client id, so while a status word is set no ids are issued or
        // checked.
        if (catalogue.has("status"))
            return new JSONObject().put("status", catalogue.getString("status"));
        String clientId = request.optString("client_id", "");
        String clientCode = request.optString("client_code", "");
        // A missing or empty id starts a new client: a fresh id and code are stored and returned,
        // and later requests must send both back unchanged.
        if (clientId.isEmpty()) {
            clientId = UUID.randomUUID().toString();
            clientCode = UUID.randomUUID().toString();
            clients.put(clientId, clientCode);
        } else if (!clients.containsKey(clientId)) {
            return new JSONObject().put("status", "CLIENT_ID_NOT_FOUND");
        } else if (!clients.get(clientId).equals(clientCode)) {
            return new JSONObject().put("status", "CLIENT_CODE_MISSMATCH");
        }

        // For each installed package, the newest catalogue version above the installed one.
        JSONArray available = catalogue.optJSONArray("packages");
        JSONArray updates = new JSONArray();
        for (int i = 0; i < installed.length(); i++) {
            JSONObject app = installed.getJSONObject(i);
            // The installed version code arrives as a string and is parsed here, while the
            // catalogue holds it as a number.
            long installedCode = Long.parseLong(app.getString("version_code"));
            JSONObject best = null;
            // A catalogue without "packages" skips this loop, so every installed package gets no
            // update.
            for (int j = 0; available != null && j < available.length(); j++) {
                JSONObject candidate = available.getJSONObject(j);
                long code = candidate.getLong("version_code");
                // Only strictly newer versions count, and a later equal code does not replace the
                // first; for installed 5 and catalogue codes 4, 9, 6 the pick is 9.
                if (candidate.getString("package_name").equals(app.getString("package_name")) && code > installedCode
                        && (best == null || code > best.getLong("version_code")))
                    best = candidate;
            }
            // Packages with nothing newer are left out of the reply rather than listed with no
            // update.
            if (best == null) continue;
            // The version code goes back as a string, and the old version fields echo the
            // request's own values.
            updates.put(new JSONObject()
                    .put("package_name", best.getString("package_name"))
                    .put("app_label", best.optString("app_label", best.getString("package_name")))
                    .put("version", best.getString("version"))
                    .put("version_code", String.valueOf(best.getLong("version_code")))
                    .put("old_version", app.getString("version"))
                    .put("old_version_code", app.getString("version_code"))
                    .put("icon", best.optString("icon", ""))
                    .put("href", best.optString("href", ""))
                    .put("mismatch", best.optBoolean("mismatch", false))
                    .put("beta", best.optBoolean("beta", false)));
        }
        // The id and code are returned on every successful reply, including for a client that
        // already had them.
        return new JSONObject()
                .put("client_id", clientId)
                .put("client_code", clientCode)
                .put("updates_count", String.valueOf(updates.length()))
                .put("updates", updates);
    }

    private static JSONObject answerClientVersion(JSONObject client, String query) throws JSONException {
        // Stays 0 when the query has no version_code, so any catalogue version above 0 then
        // reports an update.
        long versionCode = 0;
        for (String pair : (query == null ? "" : query).split("&"))
            if (pair.startsWith("version_code="))
                versionCode = Long.parseLong(pair.substring("version_code=".length()));
        if (client == null)
            return new JSONObject().put("update_needed", false);
        // For version_code=40 against a catalogue version 42 with minimum 41, both update_needed
        // and force_update come out true.
        return new JSONObject()
                .put("update_needed", versionCode < client.getLong("version_code"))
                .put("force_update", versionCode < client.optLong("min_version_code", 0))
                .put("message", client.optString("message", ""))
                .put("download_link", client.optString("download_link", ""));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until the stream ends; read gives 0 only for an empty buffer, which this 8192-byte
        // buffer never is.
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, JSONObject body) throws IOException {
        // A null body becomes zero bytes, which is sent as no body at all.
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // A length of -1 tells HttpServer there is no body, since 0 would ask for a chunked body
        // of any length.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        // Closing the response stream is what ends the exchange, so this runs even when no bytes
        // are written.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
