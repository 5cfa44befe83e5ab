/*
 * Checks an UpdatesFragment's update items against the package list from AndroidUtils.readPackages
 * and removes matched items, then refreshes the list on the main thread. Kind 0 reads the package
 * JSON, starts a BackgroundTask with it, then tests every item in the fragment's allItems. If any
 * item matched, kind 0 replaces allItems and posts a new instance with kind 1, which only calls
 * refreshUpdateList. allItems is the shared state: it is read in full before being replaced by a
 * new list.
 */
package app.listeners;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import app.jalnorix.AndroidUtils;
import app.backup.BackgroundTask;
import app.updates.UpdateItem;

public final class PackageScanRunnable implements Runnable
{
    public final UpdatesFragment fragment;
    public final int kind;

    public PackageScanRunnable(UpdatesFragment fragment, int kind)
    {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run()
    {
        switch (this.kind) {
        case 0:
            UpdatesFragment fragment1 = this.fragment;
            int i = 0;
            JSONObject packages = AndroidUtils.readPackages(fragment1.getActivity(), fragment1.updateManager);

            // The array length is computed and discarded. A missing or malformed "packages" entry
            // only prints a stack trace, and the scan continues.
            try {
                packages.getJSONArray("packages").length();
            } catch (JSONException jSONException) {
                jSONException.printStackTrace();
            }

            // The task gets the same packages object that the scan below uses. Its UpdateRunnable
            // is queued on the task's executor before the scan starts.
            BackgroundTask task1 = new BackgroundTask(fragment1, packages);
            ((ExecutorService) task1.executor).execute(new UpdateRunnable(task1, i));

            // Items matched by the current package list are handed to the UI; the rest are kept
            ArrayList updates1 = new ArrayList();
            boolean nonEmpty = false;
            ArrayList allItems = fragment1.allItems;
            // The size is taken once, from the list captured into allItems here.
            int size = allItems.size();
            int i1 = 0;

            while (i1 < size) {
                UpdateItem item = (UpdateItem) allItems.get(i1);
                ++i1;

                try {
                    // Each item's stored record is looked up under its package name joined to its
                    // version code. For example, "com.example" and "42" give the key
                    // "com.example42". A missing entry parses as an empty object.
                    if (UpdatesFragment.isPackageListed(packages, new JSONObject(fragment1.updaterPrefs.getString(item.packageName + item.versionCode, "{}")))) {
                        nonEmpty = true;
                        fragment1.getActivity().runOnUiThread(new TaskRunnable2(fragment1, 3, item));
                    } else {
                        updates1.add(item);
                    }
                } catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }

            // When nothing matched, allItems keeps its old list and no refresh is posted.
            if (nonEmpty) {
                fragment1.allItems = new ArrayList();

                for (Iterator iterator111 = updates1.iterator(); iterator111.hasNext(); ) {
                    UpdateItem updateItem = (UpdateItem) iterator111.next();
                    fragment1.allItems.add(updateItem);
                }

                // The refresh goes onto the main looper's queue after the per-item runnables
                // queued above by runOnUiThread.
                new Handler(Looper.getMainLooper()).post(new PackageScanRunnable(fragment1, 1));
                return;
            } else {
                return;
            }
        default:
            UpdatesFragment fragment = this.fragment;
            fragment.refreshUpdateList();
        }
    }
}
