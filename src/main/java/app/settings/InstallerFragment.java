/*
 * Builds the installer tab on top of UriHandler. It wires the buttons to ActionClickListener
 * codes, watches the shared InstallerBase session list and event stream, and keeps the permission
 * cards in step with StoragePermissions. A URI that arrives while there is no view, or after state
 * was saved, is parked in pendingUri and replayed at the end of onViewCreated; either way it ends
 * in an UpdateDialog. Recent APK files are listed on a background thread, and each load is tagged
 * with a fresh loadRequestId. The view fields are nulled in onDestroyView, so the methods that
 * touch them check for null first.
 */
package app.settings;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import adb.security.WirelessAdbTask;
import app.jalnorix.ApkFileEntry;
import app.jalnorix.AppPreferences;
import app.ui.dialogs.FolderPickerListener;
import app.ui.dialogs.UpdateDialog;
import installer.InstallerBase;
import installstate.InstallLogEntry;
import permissions.StoragePermissions;
import ru.jalvatra.tapk.R;
import state.Settings;

/**
 * The installer tab: the install button, the permissions it needs, the recent APK files found on
 * the storage, and the list of this run's installs.
 */
public final class InstallerFragment extends UriHandler implements FolderPickerListener {
    public AppPreferences appPrefs;
    public SharedPreferences preferences;
    /**
     * Points at the same SharedPreferences object as preferences (see onViewCreated), so either
     * name reaches the AppPreferences store.
     */
    public SharedPreferences sharedPrefs;
    public PrefChangeListener prefListener;

    public View contentView;
    public TextView labelView;
    public ValueAnimator animator;
    public boolean expanded;
    public View permissionsView;
    public TextView statusView;

    public View recentSection;
    public LinearLayout recentList;
    public View loadingView;
    public ImageView animatedIcon;
    /**
     * While false, a load shows the spinner; once true, a reload keeps the current rows and shows
     * no spinner.
     */
    public boolean recentLoaded;
    public boolean suppressRecent;
    /**
     * Raised by one for every loadRecentFiles call and handed to the loader, so each load carries
     * its own id; showRecentFiles passes the current id on to RunnableTask.
     */
    public int loadRequestId;
    public final ArrayList displayedFiles = new ArrayList();
    public final ArrayList currentFiles = new ArrayList();
    /**
     * File paths the user hid from the recent list, read from the "hidden_recent_apk_paths"
     * preference.
     */
    public HashSet<String> hiddenRecentPaths = new HashSet<>();

    public RecyclerView listView;
    public SessionAdapter listAdapter;
    /**
     * True in landscape; applyLayoutMode then turns off nested scrolling for the session list.
     */
    public boolean compactMode;
    public List<InstallLogEntry> sessions = new ArrayList<>();
    public HashSet<String> hiddenSessionIds = new HashSet<>();

    /** A URI that arrived before the view existed, opened once it does. */
    public Uri pendingUri;
    public boolean pending;
    /**
     * When set, the next permission result that finds storage granted asks for the install
     * permission too; requestInstallPermission clears it, so that chain runs only once.
     */
    public boolean requestInstallPermissionNext;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_installer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appPrefs = AppPreferences.getInstance(requireContext());
        // Both fields hold the store from AppPreferences, and prefListener is registered on it
        // here and removed in onDestroyView.
        preferences = sharedPrefs = appPrefs.preferences;
        // The sets returned by getStringSet must not be changed in place, so each is copied into a
        // HashSet of its own.
        hiddenRecentPaths = new HashSet<>(preferences.getStringSet("hidden_recent_apk_paths", Collections.emptySet()));
        hiddenSessionIds = new HashSet<>(preferences.getStringSet("hidden_installer_session_ids", Collections.emptySet()));
        contentView = findView(R.id.container_installer_links);
        labelView = (TextView) findView(R.id.text_installer_label);
        permissionsView = findView(R.id.container_installer_permissions);
        statusView = (TextView) findView(R.id.text_installer_status);
        recentSection = findView(R.id.container_recent_apks);
        recentList = (LinearLayout) findView(R.id.list_recent_apks);
        loadingView = findView(R.id.progress_recent_apks);
        listView = (RecyclerView) findView(R.id.list_installer_sessions);
        listAdapter = new SessionAdapter(this);
        listView.setLayoutManager(new LinearLayoutManager(requireContext()));
        listView.setAdapter(listAdapter);
        findView(R.id.button_install).setOnClickListener(new ActionClickListener(this, 5));
        findView(R.id.button_receive_tv).setOnClickListener(new ActionClickListener(this, 4));
        findView(R.id.button_installer_expand).setOnClickListener(new ActionClickListener(this, 3));
        findView(R.id.button_download_apks).setOnClickListener(new ActionClickListener(this, 1));
        findView(R.id.button_download_games).setOnClickListener(new ActionClickListener(this, 2));
        findView(R.id.button_grant_install).setOnClickListener(new ActionClickListener(this, 6));
        findView(R.id.button_grant_storage).setOnClickListener(new ActionClickListener(this, 7));
        prefListener = new PrefChangeListener(this);
        preferences.registerOnSharedPreferenceChangeListener(prefListener);
        // Keeps the last list in sessions, so refreshViews can redraw without waiting for a new
        // emission.
        InstallerBase.SESSIONS.observe(getViewLifecycleOwner(), list -> {
            sessions = list;
            refreshSessions(list);
        });
        InstallerBase.EVENTS.observe(getViewLifecycleOwner(), new InstallObserver(this, 0));
        compactMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        applyLayoutMode(true);
        updateViews();
        refreshPermissionUi();
        // The recent section is filled only when the recent-count preference is above zero;
        // otherwise it is hidden.
        if (appPrefs.getRecentApkFilesCount() > 0) loadRecentFiles();
        else hideRecentSection();
        // Replays the URI parked by handleUri now that the views exist. It is cleared before the
        // call, so handleUri can park it again if state has been saved meanwhile.
        if (pendingUri != null) {
            Uri uri = pendingUri;
            pendingUri = null;
            handleUri(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks on every resume, because a permission granted outside the app only shows up
        // here.
        refreshPermissionUi();
    }

    @Override
    public void onDestroyView() {
        // The preference store outlives this view, and the listener refers to this fragment, so it
        // is removed together with the view.
        preferences.unregisterOnSharedPreferenceChangeListener(prefListener);
        // With these fields null, refreshSessions, loadRecentFiles, hideRecentSection and
        // applyLayoutMode return early once the view is gone.
        listView = null;
        listAdapter = null;
        recentSection = null;
        recentList = null;
        super.onDestroyView();
    }

    @Override
    public void handleUri(Uri uri) {
        // A dialog cannot be shown without a view or after onSaveInstanceState, since the fragment
        // transaction would then throw, so the URI waits in pendingUri.
        if (getView() == null || isStateSaved()) {
            pendingUri = uri;
            return;
        }
        openInstallerX(uri, null);
    }

    @Override
    public void openUri(Uri uri, Settings settings) {
        // Only this path passes settings on. If the view is not ready, handleUri parks the bare
        // URI, and it is later opened with null settings.
        if (settings != null && getView() != null && !isStateSaved()) openInstallerX(uri, settings);
        else handleUri(uri);
    }

    public void openInstallerX(Uri uri, Settings settings) {
        UpdateDialog.newInstance(uri, settings).show(getChildFragmentManager(), "installerx_dialog");
    }

    /** Both permissions the chosen installer needs; asks for the first one missing. */
    public boolean canPickFiles() {
        // Storage comes first: with neither permission granted, only storage is requested now and
        // false is returned.
        if (!StoragePermissions.hasStoragePermission(requireContext())) {
            requestStoragePermission();
            return false;
        }
        if (requiresInstallPermission() && !StoragePermissions.hasInstallPermission(requireContext())) {
            requestInstallPermission();
            return false;
        }
        return true;
    }

    public boolean canOpenFiles() {
        return isAdded() && canPickFiles();
    }

    /** Only the PackageInstaller session installer needs "install unknown apps". */
    public boolean requiresInstallPermission() {
        // Below API 26 this is false, so the install card and its grant button stay hidden.
        return Build.VERSION.SDK_INT >= 26 && appPrefs.getInstaller() == 0;
    }

    public void requestStoragePermission() {
        StoragePermissions.requestStoragePermission(this);
    }

    public void requestInstallPermission() {
        requestInstallPermissionNext = false;
        StoragePermissions.requestInstallPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results can come back by either callback, depending on how the request was
        // made, so both lead to the same follow-up.
        afterPermissionRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        afterPermissionRequest();
    }

    private void afterPermissionRequest() {
        if (requestInstallPermissionNext && StoragePermissions.hasStoragePermission(requireContext())
                && requiresInstallPermission() && !StoragePermissions.hasInstallPermission(requireContext())) {
            requestInstallPermission();
        }
        refreshPermissionUi();
        // A new storage grant may now allow the files to be listed, so the recent list is
        // reloaded.
        if (appPrefs.getRecentApkFilesCount() > 0) loadRecentFiles();
    }

    public void refreshPermissionUi() {
        if (getView() == null) return;
        boolean storage = StoragePermissions.hasStoragePermission(requireContext());
        boolean install = !requiresInstallPermission() || StoragePermissions.hasInstallPermission(requireContext());
        // The whole card disappears only when both permissions are satisfied; otherwise each
        // button shows for its own missing grant.
        permissionsView.setVisibility(storage && install ? View.GONE : View.VISIBLE);
        findView(R.id.button_grant_storage).setVisibility(storage ? View.GONE : View.VISIBLE);
        findView(R.id.button_grant_install).setVisibility(install ? View.GONE : View.VISIBLE);
    }

    public void updateViews() {
        contentView.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    public void updateLabels() {
        labelView.setText(expanded ? R.string.installer_links_hide : R.string.installer_links_show);
    }

    /** Grows or shrinks the links block to its measured height, then runs onEnd. */
    public void animateExpansion(Runnable onEnd) {
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // Measures at the parent's exact width with an unbounded height, so the full height is
        // known even while the block is GONE.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(((View) contentView.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.UNSPECIFIED);
        int full = contentView.getMeasuredHeight();
        // Made visible before animating, so a collapse is seen shrinking; the direction comes from
        // expanded, which the caller must set first. Example: a measured height of 300 px while
        // expanding runs the height from 0 to 300 over 200 ms.
        contentView.setVisibility(View.VISIBLE);
        animator = expanded ? ValueAnimator.ofInt(0, full) : ValueAnimator.ofInt(full, 0);
        animator.addUpdateListener(animation -> {
            params.height = (Integer) animation.getAnimatedValue();
            contentView.setLayoutParams(params);
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Puts the height back to wrap_content so the block can size itself later;
                // updateViews then hides it if it was collapsed.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentView.setLayoutParams(params);
                updateViews();
                if (onEnd != null) onEnd.run();
            }
        });
        animator.setDuration(200L).start();
    }

    public void applyLayoutMode(boolean initial) {
        if (listView == null) return;
        listView.setNestedScrollingEnabled(!compactMode);
    }

    public void refreshViews() {
        if (getView() == null) return;
        refreshPermissionUi();
        refreshSessions(sessions);
    }

    public void resetState() {
        expanded = false;
        // ValueAnimator.cancel also fires onAnimationEnd, so the height is reset and the block
        // hidden for the collapsed state.
        if (animator != null) animator.cancel();
    }

    public void updateStatus(String status) {
        if (statusView == null) return;
        statusView.setText(status);
        // A null status hides the line instead of leaving an empty text view.
        statusView.setVisibility(status == null ? View.GONE : View.VISIBLE);
    }

    /** Finished installs (success or failure) may be hidden; running ones may not. */
    public static boolean canHide(InstallLogEntry entry) {
        return entry.status == 4 || entry.status == 5;
    }

    public void refreshSessions(List<InstallLogEntry> list) {
        if (listAdapter == null) return;
        ArrayList<InstallLogEntry> shown = new ArrayList<>();
        // Drops the hidden sessions, then reverses the rest. Example: [a, b, c] with b hidden
        // shows [c, a]; when nothing is left, the list is hidden.
        for (InstallLogEntry entry : list) {
            if (!hiddenSessionIds.contains(entry.sessionId)) shown.add(entry);
        }
        Collections.reverse(shown);
        listAdapter.items = shown;
        listAdapter.notifyDataSetChanged();
        listView.setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);
    }

    // ── recent APK files ─────────────────────────────────────────────────────

    public void loadRecentFiles() {
        // Without the section's views or the storage permission there is nothing to list, so the
        // section is hidden.
        if (recentSection == null || !StoragePermissions.hasStoragePermission(requireContext())) {
            hideRecentSection();
            return;
        }
        setLoadingState(!recentLoaded);
        // The thread gets a copy of the hidden paths, so later changes on the UI thread do not
        // reach a running load.
        new Thread(new WirelessAdbTask(this, requireContext().getApplicationContext(), new HashSet(hiddenRecentPaths), ++loadRequestId)).start();
    }

    public void showRecentFiles(List files) {
        // Runs RunnableTask on the calling thread with the current request id and a copy of the
        // files.
        new RunnableTask(loadRequestId, 0, this, new ArrayList(files)).run();
    }

    public void hideRecentSection() {
        if (recentSection == null) return;
        setLoadingState(false);
        recentSection.setVisibility(View.GONE);
    }

    public void showRecentCards(boolean show) {
        recentList.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setLoadingState(boolean loading) {
        if (loadingView != null) loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public View createRecentView(ApkFileEntry entry, int index, int count) {
        // Inflated against recentList to get its layout params but not attached; the caller adds
        // the row.
        View row = LayoutInflater.from(requireContext()).inflate(R.layout.item_recent_apk, recentList, false);
        TextView title = row.findViewById(R.id.text_recent_title);
        TextView subtitle = row.findViewById(R.id.text_recent_subtitle);
        ImageView icon = row.findViewById(R.id.image_recent_icon);
        String path = entry.file.getAbsolutePath();
        title.setText(entry.displayName);
        // Title and icon both carry the file path as a tag, and the loader thread receives the
        // same path and views.
        title.setTag(path);
        icon.setTag(path);
        // The 16 dp threshold is turned into pixels, e.g. 32 px at density 2.0.
        row.setOnTouchListener(new SwipeDismissListener(this, (int) (16 * getResources().getDisplayMetrics().density), entry));
        new Thread(new MetadataLoader(this, requireContext().getApplicationContext(), entry, path, title, icon, subtitle)).start();
        return row;
    }

    /** The built-in picker's result: the picked files go on to the install sheet together. */
    @Override
    public void onFilesSelected(String tag, ArrayList files) {
        // A cancelled or empty pick does nothing.
        if (files == null || files.isEmpty()) return;
        ArrayList<Uri> uris = new ArrayList<>();
        for (Object file : files) uris.add(Uri.fromFile((File) file));
        UpdateDialog.newInstance(uris, null).show(getChildFragmentManager(), "installerx_dialog");
    }
}
