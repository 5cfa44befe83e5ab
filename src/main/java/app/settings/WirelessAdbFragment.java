/*
 * Settings screen for pairing over wireless ADB. It shows a status preference and buttons to start
 * automatic pairing, pair manually, open help and open developer settings. Automatic pairing first
 * checks notification permission, then starts WirelessAdbPairingService and opens system settings.
 * The service's progress comes back either through a broadcast received while the screen is
 * resumed, or through a status saved in SharedPreferences that onResume replays.
 * handlePairingStatus turns each status into summary text, a toast, or a fallback to the manual
 * pairing dialog. Checks that pairing still holds run on a single background thread.
 */
package app.settings;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.jalnorix.IntBox;
import app.jalnorix.IntRect;
import app.installer.ui.ActionReceiver;
import app.listeners.ActionClickListener;
import app.listeners.TaskRunnable2;
import adb.security.WirelessAdbManager;
import adb.security.WirelessAdbThreadFactory;
import app.installer.UiActionHandler;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.installer2.impl.wirelessadb.WirelessAdbPairingService;
import ru.jalvatra.tapk.view.WirelessAdbStatusPreference;

public final class WirelessAdbFragment extends PreferenceFragmentCompat {

    /**
     * Request code checked in onRequestPermissionsResult to recognise the notification permission
     * request.
     */
    private static final int REQUEST_POST_NOTIFICATIONS = 4304;
    public Preference manualPairingPreference;
    public Preference bypassLowTargetPreference;
    public WirelessAdbStatusPreference statusPreference;
    /**
     * Keeps onResume and onPause balanced: unregistering a receiver that was never registered
     * throws IllegalArgumentException.
     */
    public boolean receiverRegistered;
    /**
     * A single thread runs status checks one at a time, off the main thread. onDestroy shuts it
     * down.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new WirelessAdbThreadFactory(1));
    public final ActionReceiver statusReceiver = new ActionReceiver(4, this);
    public Preference startPairingPreference;

    /**
     * On API 33 and later, asking for the permission ends this call. onRequestPermissionsResult
     * then either starts the service or falls back to the manual dialog.
     */
    public static void ensureNotificationsAndStart(WirelessAdbFragment fragment) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 33 && ContextCompat.checkSelfPermission(fragment.requireContext(), "android.permission.POST_NOTIFICATIONS") != 0) {
            fragment.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, REQUEST_POST_NOTIFICATIONS);
            return;
        }
        NotificationManager nm = (NotificationManager) fragment.requireContext().getSystemService("notification");
        // areNotificationsEnabled exists only from API 24, so older devices skip this check and
        // start pairing directly.
        if (sdkInt >= 24 && !nm.areNotificationsEnabled()) {
            Toast.makeText(fragment.requireContext(), R.string.wireless_adb_notifications_disabled, Toast.LENGTH_LONG).show();
            fragment.showManualPairingDialog();
            return;
        }
        fragment.startPairingService();
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String str) {
        // findPreference returns null for a missing key, so every key used below must exist in
        // this XML.
        setPreferencesFromResource(R.xml.preferences_wireless_adb, str);
        this.statusPreference = (WirelessAdbStatusPreference) findPreference("wireless_adb_status");
        this.startPairingPreference = findPreference("wireless_adb_start_pairing");
        this.manualPairingPreference = findPreference("wireless_adb_manual_pairing");
        this.bypassLowTargetPreference = findPreference("wireless_adb_bypass_low_target");
        this.statusPreference.refreshListener = new ActionClickListener(15, this);
        this.statusPreference.notifyChanged();
        findPreference("wireless_adb_help").setOnPreferenceClickListener(new WirelessAdbPreferenceListener(this, 0));
        this.startPairingPreference.setOnPreferenceClickListener(new WirelessAdbPreferenceListener(this, 1));
        this.manualPairingPreference.setOnPreferenceClickListener(new WirelessAdbPreferenceListener(this, 2));
        findPreference("wireless_adb_open_developer_settings").setOnPreferenceClickListener(new WirelessAdbPreferenceListener(this, 3));
        // Without wireless ADB support, both pairing buttons are disabled and the summary is
        // replaced by the unsupported message.
        boolean isSupported = WirelessAdbManager.isSupported();
        this.startPairingPreference.setEnabled(isSupported);
        this.manualPairingPreference.setEnabled(isSupported);
        updateStatusPreference();
        // The bypass option is enabled only on API 34 and later.
        this.bypassLowTargetPreference.setEnabled(Build.VERSION.SDK_INT >= 34);
        if (!isSupported) {
            showStatus(R.string.wireless_adb_status_unsupported);
        }
    }

    /**
     * "running" leaves the saved status in place, so a later onResume can still replay or time it
     * out. Every other status clears it first, so it is handled once. Any unrecognised string is
     * handled as an error.
     */
    public final void handlePairingStatus(Context context, String str) {
        if ("running".equals(str)) {
            showStatus(R.string.wireless_adb_status_waiting_pairing);
            this.statusPreference.setState(false, true);
            return;
        }
        // Mode 0 is a private preferences file. apply writes to disk asynchronously.
        context.getSharedPreferences("wireless_adb_pairing_status", 0).edit().remove("last_status").remove("saved_at").apply();
        if ("success".equals(str)) {
            Toast.makeText(context, R.string.wireless_adb_pairing_success, Toast.LENGTH_SHORT).show();
            refreshPairingStatus();
            return;
        }
        if ("timeout".equals(str)) {
            showStatus(R.string.wireless_adb_status_timeout);
            updateStatusPreference();
            showManualPairingDialog();
            return;
        }
        if ("cancelled".equals(str)) {
            refreshPairingStatus();
            return;
        }
        // Error and timeout both reset the status preference and fall back to manual pairing.
        showStatus(R.string.wireless_adb_status_error);
        updateStatusPreference();
        showManualPairingDialog();
    }

    /**
     * Unsupported and unpaired states are settled on the main thread. Only a paired device starts
     * a background check, which gets the application context rather than the activity.
     */
    public final void refreshPairingStatus() {
        if (!WirelessAdbManager.isSupported()) {
            showStatus(R.string.wireless_adb_status_unsupported);
            this.statusPreference.setState(false, false);
            return;
        }
        if (!WirelessAdbManager.isPaired(requireContext())) {
            showStatus(R.string.wireless_adb_status_not_paired);
            this.statusPreference.setState(false, false);
            return;
        }
        showStatus(R.string.wireless_adb_status_checking);
        this.statusPreference.setState(false, true);
        Context appContext = requireContext().getApplicationContext();
        this.executor.execute(new TaskRunnable2(this, 16, appContext));
    }

    @Override
    public final void onDestroy() {
        // shutdownNow also interrupts a check that is already running and drops queued ones.
        this.executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        if (this.receiverRegistered) {
            requireContext().unregisterReceiver(this.statusReceiver);
            this.receiverRegistered = false;
        }
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_POST_NOTIFICATIONS) {
            // An empty result array means the request was interrupted, which is handled the same
            // as a denial. A value of 0 is PERMISSION_GRANTED.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                startPairingService();
            } else {
                Toast.makeText(requireContext(), R.string.wireless_adb_notifications_disabled, Toast.LENGTH_LONG).show();
                showManualPairingDialog();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!this.receiverRegistered) {
            Context context = requireContext();
            IntentFilter intentFilter = new IntentFilter("ru.jalvatra.tapk.wirelessadb.STATUS");
            // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
            ContextCompat.registerReceiver(context, this.statusReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            this.receiverRegistered = true;
        }
        Context ctx = requireContext();
        SharedPreferences prefs = ctx.getSharedPreferences("wireless_adb_pairing_status", 0);
        String status = prefs.getString("last_status", null);
        long savedAt = prefs.getLong("saved_at", 0L);
        // A pairing still marked as running after 185 s is treated as timed out.
        if ("running".equals(status) && System.currentTimeMillis() - savedAt > 185000L) {
            status = "timeout";
        }
        // A saved status takes priority. With none saved, a supported device gets a fresh check,
        // and an unsupported one keeps the summary set in onCreatePreferences.
        if (status != null) {
            handlePairingStatus(requireContext(), status);
        } else if (WirelessAdbManager.isSupported()) {
            refreshPairingStatus();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hide the list dividers and invalidate the item decorations.
        setDividerHeight(0);
        RecyclerView recyclerView = getListView();
        // 24 dp converted to pixels: at density 2.0 this is 48 px. The bottom padding is raised to
        // at least this value.
        int applyStrategy = Math.round(24.0f * getResources().getDisplayMetrics().density);
        // With clipping off, the last items can scroll into the bottom padding.
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), Math.max(recyclerView.getPaddingBottom(), applyStrategy));
        // The padding and the layout height at this point are handed to the insets listener, so
        // each inset pass starts from these values rather than from padding already changed.
        IntRect padding = new IntRect(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        ViewGroup.LayoutParams strategy = recyclerView.getLayoutParams();
        int i = strategy != null ? strategy.height : 0;
        ViewCompat.setOnApplyWindowInsetsListener(recyclerView, new UiActionHandler(padding, 7, new IntBox(i)));
        // Requests an insets pass now, so the listener runs for the current window.
        ViewCompat.requestApplyInsets(recyclerView);
    }

    public final void showStatus(int i) {
        this.statusPreference.setSummary(i);
    }

    public final void showManualPairingDialog() {
        Context context = requireContext();
        // Uses the same 24 dp, here as the dialog's left and right padding.
        int applyStrategy = Math.round(24.0f * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        // Orientation 1 is vertical, so the code field sits above the port field.
        layout.setOrientation(1);
        layout.setPadding(applyStrategy, 0, applyStrategy, 0);
        EditText pairingCode = new EditText(context);
        pairingCode.setHint(R.string.wireless_adb_pairing_code_hint);
        // Input type 2 is TYPE_CLASS_NUMBER, giving both fields a numeric keyboard.
        pairingCode.setInputType(2);
        layout.addView(pairingCode);
        EditText pairingPort = new EditText(context);
        pairingPort.setHint(R.string.wireless_adb_pairing_port_hint);
        pairingPort.setInputType(2);
        layout.addView(pairingPort);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.wireless_adb_manual_pairing);
        builder.setMessage(R.string.wireless_adb_manual_pairing_instructions);
        builder.setView(layout);
        builder.setNegativeButton(17039360, null);
        // Both buttons get null listeners here. The dialog and both fields go to
        // DialogShowListener, which runs once the dialog is shown.
        builder.setPositiveButton(R.string.wireless_adb_pair, null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener(this, dialog, pairingCode, pairingPort, context));
        dialog.show();
    }

    public final void startPairingService() {
        Intent intent = new Intent(requireContext(), WirelessAdbPairingService.class).setAction("ru.jalvatra.tapk.wirelessadb.START_PAIRING");
        Context context = requireContext();
        // From API 26, a service started from the background must go through
        // startForegroundService, and that service has to call startForeground soon after.
        if (Build.VERSION.SDK_INT >= 26) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
        showStatus(R.string.wireless_adb_status_waiting_pairing);
        this.statusPreference.setState(false, true);
        // Not every device has a developer-settings screen, so failing to start it falls back to
        // the main settings screen. A failure there is not caught.
        try {
            startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
        } catch (Exception ignored) {
            startActivity(new Intent("android.settings.SETTINGS"));
        }
    }

    public final void updateStatusPreference() {
        // isPaired is called only when wireless ADB is supported, because the && short-circuits.
        boolean isPaired = WirelessAdbManager.isSupported() && WirelessAdbManager.isPaired(requireContext());
        this.statusPreference.setState(isPaired, false);
    }
}
