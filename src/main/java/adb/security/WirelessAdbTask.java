package adb.security;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.settings.PairingResultRunnable;
import app.settings.WirelessAdbFragment;
import app.settings.RunnableTask;
import app.settings.InstallerFragment;

import app.jalnorix.ApkScanner;
import app.jalnorix.AndroidUtils;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import ru.jalvatra.tapk.installer2.impl.wirelessadb.WirelessAdbPairingService;

import app.wireless.ShellCommand;
import app.wireless.ShellCommandResult;
import app.wireless.WirelessAdbShell;

public final class WirelessAdbTask implements Runnable {

    public final int type;
    public final ComponentCallbacks owner;
    /**
     * Holds the pairing code for type 0, the set of keys to skip for type 1, and the Context for
     * type 2.
     */
    public final Object extra;
    /**
     * Passed as the first argument to pair in both pairing types, and into each RunnableTask for
     * type 1.
     */
    public final int id;
    /**
     * Holds the address for type 0, the Context for type 1, and the pairing code for type 2.
     */
    public final Object data;

	public WirelessAdbTask(InstallerFragment owner, Context data, HashSet extra, int id) {
        this.type = 1;
        this.owner = owner;
        this.data = data;
        this.extra = extra;
        this.id = id;
	}

	public WirelessAdbTask(WirelessAdbPairingService owner, String data, int id, String extra) {
        this.type = 0;
        this.owner = owner;
        this.data = data;
        this.id = id;
        this.extra = extra;
	}

	public WirelessAdbTask(WirelessAdbFragment owner, Context extra, int id, String data) {
        this.type = 2;
        this.owner = owner;
        this.extra = extra;
        this.id = id;
        this.data = data;
	}

	@Override
	public final void run() {
        int type = this.type;
        // Starts true and is only cleared by a failed check or a caught exception, so any failure
        // posts false.
        boolean success = true;
        Object data = this.data;
        int id = this.id;
        Object extra = this.extra;
        ComponentCallbacks owner = this.owner;
        switch (type) {
            case 0:
                WirelessAdbPairingService service = (WirelessAdbPairingService) owner;
                String ip = (String) data;
                String servicePairingCode = (String) extra;

                try {
                    WirelessAdbManager.getInstance(service).pair(id, ip, servicePairingCode);
                    // The pairing only counts once a shell echo comes back over the new connection
                    ShellCommandResult validateResult = WirelessAdbShell.getInstance(service)
                            .executeShell(new ShellCommand("echo", "tapk-wireless-adb"), null);
                    // Counts as failure when the command reports failure or its output lacks the
                    // marker, even if pair returned normally.
                    if (!validateResult.isSuccess() || !validateResult.output.contains("tapk-wireless-adb")) {
                        success = false;
                    }
                } catch (Exception e) {
                    Log.e("WirelessAdbPairing", "Wireless ADB pairing failed", e);
                    success = false;
                }
                // The outcome is applied on the service's own handler as StatusRunnable type 0,
                // which finishes the pairing.
                service.handler.post(new StatusRunnable(service, success, 0));
                break;
            case 1:
                Fragment fragment = (InstallerFragment) owner;
                Context context = (Context) data;
                HashSet skipSet = (HashSet) extra;
                // The cache is read with the show-hidden preference, and every key in the skip set
                // is removed before the list is trimmed.
                HashMap cacheMap = ApkScanner.loadCacheMap(context,
                        PreferenceManager.getDefaultSharedPreferences((Context) data).getBoolean("file_picker_show_hidden", false));
                Iterator keysIterator = skipSet.iterator();

                while (keysIterator.hasNext()) {
                    String key = (String) keysIterator.next();
                    cacheMap.remove(key);
                }

                ArrayList cachedRecent = ApkScanner.limitRecent(cacheMap);
                // Cached entries are posted first only when some remain and the fragment is still
                // attached, so a list can appear before the full scan ends.
                if (!cachedRecent.isEmpty() && fragment.isAdded()) {
                    fragment.requireActivity().runOnUiThread(new RunnableTask(this.id, 0, fragment, cachedRecent));
                }

                ArrayList result = ApkScanner.loadRecentApks((Context) data, skipSet);
                // An interrupted thread or a detached fragment drops the scan result instead of
                // posting it.
                if (!Thread.currentThread().isInterrupted() && fragment.isAdded()) {
                    fragment.requireActivity().runOnUiThread(new RunnableTask(this.id, 0, fragment, result));
                }
                break;
            default:
                WirelessAdbFragment fragment2 = (WirelessAdbFragment) owner;
                Context context2 = (Context) extra;
                String pairingCode = (String) data;

                try {
                    // Type 2 pairs with the loopback address using the stored id and code. Unlike
                    // type 0, exceptions here are not logged.
                    WirelessAdbManager.getInstance(context2).pair(id, "127.0.0.1", pairingCode);
                    ShellCommandResult validateResult = WirelessAdbShell.getInstance(context2)
                            .executeShell(new ShellCommand("echo", "tapk-wireless-adb"), null);
                    if (!validateResult.isSuccess() || !validateResult.output.contains("tapk-wireless-adb")) {
                        success = false;
                    }
                } catch (Exception e) {
                    success = false;
                }

                PairingResultRunnable runnable = new PairingResultRunnable(fragment2, success, 0);
                // Posts to the app-wide main handler rather than a service handler.
                AndroidUtils.mainHandler.post(runnable);
        }
	}
}
