/*
 * Asks the update server for available updates, keeps the answer in shared preferences for the
 * widget, and reads it back. fetchUpdates posts a payload, stores any new client id and code with
 * storeApiKeys, and parses the update array with parseUpdates. It then saves the unfiltered list
 * with saveCached and returns the labels left after filterIgnored. loadCached later rebuilds the
 * list from the same preferences and filters again, so ignore choices made after a fetch apply
 * without a new request.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;

import app.jalnorix.AndroidUtils;
import app.jalnorix.AppPreferences;

import java.io.IOException;
import java.util.ArrayList;

import jsonutil.UpdateItem;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.jalvatra.tapk.widgets.AvailableUpdatesWidgetProvider;

public class UpdateChecker {

    public final Context context;
    public final AppPreferences apiKeys;

    public UpdateChecker(Context context, AppPreferences apiKeys) {
        // The application context is kept, so holding it here does not keep an Activity alive.
        this.context = context.getApplicationContext();
        this.apiKeys = apiKeys;
    }

    /**
     * Keeps updates that have a non-null label, whose package is not switched off in updater (a
     * missing entry counts as on), and whose exact version is not marked 1 in ignored_versions. The
     * keys are the ones the update tab writes: the version key joins package name and version code
     * with three underscores, package x.y with code 20 gives x.y___20. Order is kept and the input
     * list is not changed.
     */
    public static ArrayList<AvailableUpdate> filterIgnored(Context context, ArrayList<AvailableUpdate> updates) {
        SharedPreferences updaterPreferences = context.getSharedPreferences("updater", Context.MODE_PRIVATE);
        SharedPreferences ignoredVersionsPreferences =
                context.getSharedPreferences("ignored_versions", Context.MODE_PRIVATE);
        ArrayList<AvailableUpdate> filteredUpdates = new ArrayList<>(updates.size());

        for (AvailableUpdate update : updates) {
            String packageName = update.packageName;
            String versionCode = update.versionCode;

            if (update.label == null) {
                continue;
            }

            if (updaterPreferences.getInt(packageName, 1) != 0 &&
                    ignoredVersionsPreferences.getInt(packageName + "___" + versionCode, 0) != 1)
                filteredUpdates.add(update);
        }

        return filteredUpdates;
    }

    /**
     * Returns null when nothing has been cached yet or the stored JSON is unreadable. Each cached
     * element is either an object written by saveCached or a bare string, which is taken as the
     * label with every other field empty. Entries with an empty label are skipped. hasUpdates is
     * computed before filterIgnored, so with one cached update whose version is ignored, updates
     * is empty but hasUpdates is true.
     */
    public static UpdateCheckResult loadCached(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences widgetPreferences = appContext.getSharedPreferences(
                "available_updates_widget", Context.MODE_PRIVATE);
        String serializedNames = widgetPreferences.getString("names", null);

        if (serializedNames == null) {
            return null;
        }

        try {
            JSONArray names = new JSONArray(serializedNames);
            ArrayList<AvailableUpdate> updates = new ArrayList<>(names.length());

            for (int i = 0; i < names.length(); i++) {
                Object rawValue = names.opt(i);
                String packageName;
                String label;
                String href;
                String icon;
                String version;
                String oldVersion;
                String versionCode;
                String oldVersionCode;
                boolean mismatch;
                boolean beta;

                if (rawValue instanceof JSONObject) {
                    JSONObject object = (JSONObject) rawValue;
                    // optString falls back to an empty string, so an object without name is
                    // dropped by the label check below.
                    packageName = object.optString("package_name", "");
                    label = object.optString("name", "");
                    href = object.optString("href", "");
                    icon = object.optString("icon", "");
                    version = object.optString("version", "");
                    oldVersion = object.optString("old_version", "");
                    versionCode = object.optString("version_code", "");
                    oldVersionCode = object.optString("old_version_code", "");
                    mismatch = object.optBoolean("mismatch", false);
                    beta = object.optBoolean("beta", false);
                } else {
                    packageName = "";
                    label = names.optString(i, "");
                    href = "";
                    icon = "";
                    version = "";
                    oldVersion = "";
                    versionCode = "";
                    oldVersionCode = "";
                    mismatch = false;
                    beta = false;
                }

                if (!label.isEmpty()) {
                    updates.add(new AvailableUpdate(
                            packageName,
                            label,
                            href,
                            icon,
                            version,
                            oldVersion,
                            versionCode,
                            oldVersionCode,
                            mismatch,
                            beta
                    ));
                }
            }

            return new UpdateCheckResult(
                    filterIgnored(appContext, updates),
                    !updates.isEmpty(),
                    widgetPreferences.getLong("updated_at", 0L)
            );
        } catch (JSONException e) {
            // A corrupt cache is wiped entirely, updated_at included, so later calls also return
            // null until saveCached writes again.
            widgetPreferences.edit().clear().apply();
            return null;
        }
    }

    /**
     * Stores every given update, unfiltered, as JSON objects under names, with the current time in
     * updated_at, and then asks the widget provider to refresh. An update that fails to serialize
     * is left out silently. apply() updates the in-memory values at once, so reads in this process
     * see them before the disk write finishes.
     */
    public final void saveCached(ArrayList<AvailableUpdate> updates) {
        JSONArray serializedUpdates = new JSONArray();

        for (AvailableUpdate update : updates) {
            JSONObject object = new JSONObject();
            try {
                object.put("package_name", update.packageName);
                object.put("name", update.label);
                object.put("href", update.href);
                object.put("icon", update.icon);
                object.put("version", update.version);
                object.put("old_version", update.oldVersion);
                object.put("version_code", update.versionCode);
                object.put("old_version_code", update.oldVersionCode);
                object.put("mismatch", update.mismatch);
                object.put("beta", update.beta);
                serializedUpdates.put(object);
            } catch (JSONException ignored) {
            }
        }

        context.getSharedPreferences("available_updates_widget", Context.MODE_PRIVATE)
                .edit()
                .putString("names", serializedUpdates.toString())
                .putLong("updated_at", System.currentTimeMillis())
                .apply();
        AvailableUpdatesWidgetProvider.requestWidgetUpdate(context);
    }

    /**
     * Blocks the calling thread on the request, so it must not run on the main thread. Network
     * failures throw IOException. A response without client_id or client_code throws JSONException
     * before anything is cached, and so does a non-zero updates_count without updates. The
     * returned TextBuffer lists the labels of the visible updates and flags whether the keys
     * changed.
     */
    public final TextBuffer fetchUpdates() throws IOException, JSONException {
        JSONObject payload = AndroidUtils.buildPayload(context, apiKeys);
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(MediaType.get("application/json; charset=utf-8"), payload.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(AndroidUtils.serverUrl("https://updates-host.example/api_updates.php"));
        requestBuilder.method("POST", requestBody);
        requestBuilder.header("ApplicationId", "YOUR_APPLICATION_ID");
        requestBuilder.header("Content-Type", "application/json;charset=UTF-8");
        requestBuilder.header("Accept", "application/json");

        // try-with-resources closes the response, and with it the body, on every return or throw.
        try (Response response = client.newCall(requestBuilder.build()).execute()) {
            ResponseBody body = response.body();
            if (body == null) {
                // An empty body yields no labels and no key change, and it leaves the cache
                // untouched.
                return new TextBuffer(new ArrayList<>(), false);
            }

            JSONObject json = new JSONObject(body.string());
            // Keys are stored before the update count is checked, so they are saved even when
            // there are no updates.
            boolean apiKeysUpdated = storeApiKeys(json);

            // The count arrives as a string; "3" parses to 3, but a value like "abc" throws
            // NumberFormatException, which is not among the declared exceptions. A count of 0
            // replaces the cache with an empty list.
            if (Integer.parseInt(json.optString("updates_count", "0")) == 0) {
                saveCached(new ArrayList<>());
                return new TextBuffer(new ArrayList<>(), apiKeysUpdated);
            }

            JSONArray updates = json.getJSONArray("updates");
            ArrayList<AvailableUpdate> parsedUpdates = parseUpdates(updates);
            ArrayList<AvailableUpdate> visibleUpdates =
                    filterIgnored(context, parsedUpdates);
            ArrayList<String> labels = new ArrayList<>(visibleUpdates.size());
            for (AvailableUpdate update : visibleUpdates) {
                labels.add(update.label);
            }
            // The cache gets parsedUpdates, not visibleUpdates: with three parsed updates of which
            // one is ignored, the result holds two labels, the cache holds three, and loadCached
            // filters again on read.
            saveCached(parsedUpdates);
            return new TextBuffer(labels, apiKeysUpdated);
        }
    }

    /**
     * Turns each array element into an AvailableUpdate in array order. It skips updates the user
     * hid. Any element that fails to parse is logged and left out without stopping the loop.
     */
    public final ArrayList<AvailableUpdate> parseUpdates(JSONArray updatesJson) {
        SharedPreferences updaterPreferences =
                context.getSharedPreferences("updater", Context.MODE_PRIVATE);
        ArrayList<AvailableUpdate> updates = new ArrayList<>();

        for (int i = 0; i < updatesJson.length(); i++) {
            try {
                JSONObject item = updatesJson.getJSONObject(i);
                String packageName = UpdateItem.readString(item, "package_name");
                String label = UpdateItem.readString(item, "app_label");
                String version = UpdateItem.readString(item, "version");
                String icon = UpdateItem.readString(item, "icon");
                String oldVersion = UpdateItem.readString(item, "old_version");
                String versionCode = UpdateItem.readString(item, "version_code");
                String oldVersionCode = UpdateItem.readString(item, "old_version_code");
                String href = UpdateItem.readString(item, "href");
                // Hidden state is a JSON string in updater, keyed by label and version code joined
                // with no separator, e.g. label Foo with code 12 gives Foo12; a missing key reads
                // as {} and counts as visible.
                String storedState = updaterPreferences.getString(label + versionCode, "{}");
                JSONObject stored = new JSONObject(storedState);
                // A non-empty stored object without a boolean visible makes getBoolean throw, so
                // the outer catch drops the whole update.
                boolean visible = stored.length() == 0 || stored.getBoolean("visible");
                if (!visible) {
                    continue;
                }

                boolean mismatch;
                try {
                    mismatch = item.getBoolean("mismatch");
                } catch (JSONException e) {
                    // A missing or non-boolean mismatch counts as true, and beta below uses the
                    // same default.
                    mismatch = true;
                }

                boolean beta;
                try {
                    beta = item.getBoolean("beta");
                } catch (JSONException e) {
                    beta = true;
                }

                updates.add(new AvailableUpdate(
                        packageName,
                        label,
                        href,
                        icon,
                        version,
                        oldVersion,
                        versionCode,
                        oldVersionCode,
                        mismatch,
                        beta
                ));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return updates;
    }

    /**
     * Returns true, and saves both values, when either received value is non-empty and differs
     * from the stored one; a missing stored value compares as an empty string. Example: with
     * stored id a and code b, receiving id a and an empty code gives false and writes nothing,
     * while receiving id c and an empty code gives true and writes c and an empty code. It reads
     * the shared AppPreferences instance, not the apiKeys field.
     */
    public final boolean storeApiKeys(JSONObject json) throws JSONException {
        String clientId = json.getString("client_id");
        String clientCode = json.getString("client_code");
        AppPreferences preferences = AppPreferences.getInstance(context);
        String currentClientId = preferences.getApiKey() != null ? preferences.getApiKey() : "";
        String currentClientCode = preferences.getApiKeyCode() != null ? preferences.getApiKeyCode() : "";

        boolean changed =
                (clientId != null && !clientId.isEmpty() && !clientId.equals(currentClientId)) ||
                        (clientCode != null && !clientCode.isEmpty() &&
                                !clientCode.equals(currentClientCode));

        if (changed) {
            // Two separate apply calls; each updates the in-memory preferences at once, so later
            // reads in this process see both values.
            preferences.preferences.edit().putString("APIKEY", clientId).apply();
            preferences.preferences.edit().putString("APIKEYCODE", clientCode).apply();
        }

        return changed;
    }
}
