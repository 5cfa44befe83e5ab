/*
 * Runs one update check in two steps that share a BackgroundTask and its UpdatesFragment. Kind 0
 * posts the task's package list, plus the stored client keys, to the update server. It turns the
 * JSON reply into UpdateItems, stores them in allItems and posts the next step to the main thread.
 * Failures end the step with a status word for showStatusMessage. Kind 1 hides the loading and
 * error views and refreshes the list.
 */
package app.listeners;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.backup.BackgroundTask;
import app.jalnorix.AndroidUtils;
import app.update.UpdateChecker;
import app.updates.UpdateItem;
import ru.jalvatra.tapk.R;

/**
 * Kind 0 asks the update server about the task's packages on the task's executor and fills the
 * tab's allItems; problems go to showStatusMessage by the words it maps. Kind 1 then runs on the
 * main thread: it takes the loading state away and rebuilds the list.
 */
public final class UpdateRunnable implements Runnable {
    public final BackgroundTask task;
    public final int kind;

    public UpdateRunnable(BackgroundTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() {
        UpdatesFragment fragment = (UpdatesFragment) task.fragment;
        if (kind == 1) {
            View root = fragment.getView();
            // The view is null once the fragment's view is gone before the post runs; then nothing
            // is touched.
            if (root == null) return;
            root.findViewById(R.id.err_blank).setVisibility(View.GONE);
            root.findViewById(R.id.bar).setVisibility(View.GONE);
            root.findViewById(R.id.err).setVisibility(View.GONE);
            root.findViewById(R.id.background_color).setBackgroundColor(Color.TRANSPARENT);
            fragment.refreshUpdateList();
            return;
        }
        try {
            // The task's own payload object is changed in place; put replaces the client keys left
            // by an earlier run.
            JSONObject payload = task.packages;
            payload.put("client_id", fragment.updateManager.getApiKey() == null ? "" : fragment.updateManager.getApiKey());
            payload.put("client_code", fragment.updateManager.getApiKeyCode() == null ? "" : fragment.updateManager.getApiKeyCode());
            Request request = new Request.Builder()
                    .url(AndroidUtils.serverUrl("https://updates-host.example/api_updates.php"))
                    .post(RequestBody.create(payload.toString(), MediaType.get("application/json; charset=utf-8")))
                    .header("ApplicationId", "YOUR_APPLICATION_ID")
                    .header("Content-Type", "application/json;charset=UTF-8")
                    .header("Accept", "application/json")
                    .build();
            String body;
            // The response is closed on leaving this block, so the body is read into a string
            // inside it.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                // An HTTP error shows its reason phrase, such as "Not Found".
                if (!response.isSuccessful()) {
                    fragment.showStatusMessage(response.message());
                    return;
                }
                // An empty body then fails to parse and ends as "JSONERROR".
                body = response.body() == null ? "" : response.body().string();
            }
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                fragment.showStatusMessage("JSONERROR");
                return;
            }
            // The server names a refused or pending request by a status word instead of a list.
            if (json.has("status")) {
                fragment.showStatusMessage(json.getString("status"));
                return;
            }
            // The client keys are stored only from a reply without a status word.
            new UpdateChecker(fragment.context, fragment.updateManager).storeApiKeys(json);
            ArrayList<UpdateItem> items = new ArrayList<>();
            // The count arrives as a string; when it is missing, "0" leaves the list empty, and a
            // non-numeric value throws NumberFormatException, which ends as "JSONERROR".
            if (Integer.parseInt(json.optString("updates_count", "0")) != 0) {
                JSONArray updates;
                try {
                    // A nonzero count with no updates array ends as "ARRAY".
                    updates = json.getJSONArray("updates");
                } catch (JSONException e) {
                    fragment.showStatusMessage("ARRAY");
                    return;
                }
                for (int i = 0; i < updates.length(); i++) {
                    JSONObject update = updates.getJSONObject(i);
                    // package_name is required, and its absence throws JSONException. app_label
                    // falls back to the package name; the other strings default to "" and the
                    // flags to false.
                    items.add(new UpdateItem(
                            update.getString("package_name"),
                            update.optString("app_label", update.getString("package_name")),
                            update.optString("version"),
                            update.optString("old_version"),
                            update.optString("version_code"),
                            update.optString("old_version_code"),
                            update.optString("icon"),
                            update.optString("href"),
                            update.optBoolean("beta", false),
                            update.optBoolean("mismatch", false)));
                }
            }
            // The list is set on this worker thread before either main-thread step is posted.
            fragment.allItems = items;
            if (items.isEmpty()) {
                // The "all updated" text stays up; only the list and the badge are renewed.
                fragment.showStatusMessage("complite");
                new Handler(Looper.getMainLooper()).post(new PackageScanRunnable(fragment, 1));
            } else {
                // A non-empty list goes on to kind 1 of the same task on the main thread.
                new Handler(Looper.getMainLooper()).post(new UpdateRunnable(task, 1));
            }
        } catch (UnknownHostException e) {
            fragment.showStatusMessage("RESOLVE");
        } catch (IOException e) {
            fragment.showStatusMessage("CONNECT");
        } catch (JSONException | NumberFormatException e) {
            fragment.showStatusMessage("JSONERROR");
        } finally {
            // The refreshing flag is cleared on every path of this step, including the early
            // returns above.
            fragment.refreshing.set(false);
        }
    }
}
