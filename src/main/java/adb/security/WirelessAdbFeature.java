/*
 * Acts as a shell-based installer backend whose commands go through the shared WirelessAdbShell,
 * kept as one instance per process. getInstance builds it lazily from the application context.
 * createRunner hands out the shell. getExtraCommands turns saved preferences into install flags.
 * onReady cancels the shell's pending idle-disconnect task and asks WirelessAdbManager to
 * disconnect, and onResume refuses to continue below API 30.
 */
package adb.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Collections;

import app.jalnorix.AndroidUtils;
import app.jalnorix.AppPreferences;

import app.installer.shell.ShellInstaller;

import app.wireless.CommandRunner;
import app.wireless.WirelessAdbShell;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

import ru.jalvatra.tapk.R;

public final class WirelessAdbFeature extends ShellInstaller {
    /**
     * Volatile so that the unlocked read in getInstance sees a fully constructed object published
     * by another thread.
     */
    public static volatile WirelessAdbFeature instance;

    /**
     * Double-checked locking: once the instance is set, the fast path returns without locking, and
     * the second null check inside the lock stops two racing threads from each creating one. Only
     * the application context is kept, so the singleton never holds an activity.
     */
    public static WirelessAdbFeature getInstance(Context context) {
        WirelessAdbFeature result = instance;
        if (result != null) {
            return result;
        }
        synchronized (WirelessAdbFeature.class) {
            if (instance == null) {
                instance = new WirelessAdbFeature(context.getApplicationContext());
            }
            return instance;
        }
    }

    public WirelessAdbFeature(Context context) {
        super(context);
    }

    @Override
    public final String getBackendName() {
        return "Wireless ADB";
    }

    @Override
    public final String getTag() {
        return "WirelessAdbSaiPi";
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final String getUnavailableMessage() {
        // Joins the unavailable text and the setup hint with a blank line between them, both from
        // the localized context.
        return AndroidUtils.localized(context).getString(R.string.wireless_adb_unavailable)
                + "\n\n" + AndroidUtils.localized(context).getString(R.string.wireless_adb_setup_action);
    }

    /**
     * Maps each preference to a pm install flag (-t test packages, -d downgrade, -g grant runtime
     * permissions), each off unless its preference is true, always in this fixed order. For
     * example, with allow_test and grant_permissions set, the list is [-t, -g]. The returned list
     * cannot be modified.
     */
    @Override
    public final List<String> getExtraCommands() {
        AppPreferences preferences = AppPreferences.getInstance(AndroidUtils.localized(context));
        boolean allowTest = preferences.preferences.getBoolean("wireless_adb_allow_test", false);
        SharedPreferences sharedPreferences = preferences.preferences;
        boolean allowDowngrade = sharedPreferences.getBoolean("wireless_adb_allow_downgrade", false);
        boolean grantPermissions = sharedPreferences.getBoolean("wireless_adb_grant_permissions", false);
        boolean bypassLowTarget = sharedPreferences.getBoolean("wireless_adb_bypass_low_target", false);
        // The bypass flag is only emitted on API 34 and later; on older releases its preference is
        // ignored.
        boolean bypassLowTargetSupported = Build.VERSION.SDK_INT >= 34;
        ArrayList<String> result = new ArrayList<>();
        if (allowTest) {
            result.add("-t");
        }
        if (allowDowngrade) {
            result.add("-d");
        }
        if (grantPermissions) {
            result.add("-g");
        }
        if (bypassLowTarget && bypassLowTargetSupported) {
            result.add("--bypass-low-target-sdk-block");
        }
        return Collections.unmodifiableList(result);
    }

    @Override
    public final void onReady() {
        WirelessAdbShell shell = WirelessAdbShell.getInstance(AndroidUtils.localized(context));
        // Cancelling and clearing the task and disconnecting all happen while holding the shell's
        // idle-disconnect lock, so other holders of that lock see them as one step. cancel(false)
        // lets a run already in progress finish.
        synchronized (shell.idleDisconnectLock) {
            Future scheduledTask = (ScheduledFuture) shell.idleDisconnectTask;
            if (scheduledTask != null) {
                scheduledTask.cancel(false);
                shell.idleDisconnectTask = null;
            }
            try {
                WirelessAdbManager.getInstance(shell.context).disconnect();
            } catch (Exception e) {
                // best effort, failures are ignored
            }
        }
    }

    @Override
    public final CommandRunner createRunner() {
        // Returns the same shell singleton that onReady works on, so commands and the disconnect
        // handling share it.
        return WirelessAdbShell.getInstance(AndroidUtils.localized(context));
    }

    @Override
    public final void onResume() {
        // Below API 30 (Android 11) this throws with the localized unsupported message instead of
        // returning normally.
        if (Build.VERSION.SDK_INT < 30) {
            throw new IllegalStateException(AndroidUtils.localized(context).getString(R.string.wireless_adb_status_unsupported));
        }
    }
}
