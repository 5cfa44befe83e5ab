/*
 * Observes lifecycle data for the installer fragment, reading each value according to the type.
 * Type 0 receives an install event as a KeyValue and uses its enabled flag to mark the event as
 * consumed. After a package_installed event it can also delete the files whose paths were saved in
 * preferences, passing a notice for each deletion to the UI thread. Any other type treats the
 * value as the recent-file list and hands it to showRecentFiles.
 */
package app.settings;

import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.Observer;

import java.util.Objects;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.jalnorix.AppPreferences;
import app.jalnorix.KeyValue;
import app.listeners.TaskRunnable2;
import ru.jalvatra.tapk.R;

public final class InstallObserver implements Observer {
    public final int type;
    public final InstallerFragment fragment;

    public InstallObserver(InstallerFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        int type = this.type;
        InstallerFragment installerFragment = this.fragment;
        switch (type) {
            case 0:
                KeyValue keyValue = (KeyValue) value;
                // enabled works as a consumed flag: an event already marked true is skipped.
                // Nothing is handled while the fragment state is saved, so such an event is left
                // unmarked.
                if (!keyValue.enabled && !installerFragment.isStateSaved()) {
                    // With installer dialogs turned off, the event is only marked consumed, and
                    // the delete step is skipped as well.
                    if (!installerFragment.appPrefs.preferences.getBoolean("show_installer_dialogs", true)) {
                        if (!keyValue.enabled) {
                            keyValue.enabled = true;
                        }
                    } else {
                        String event = keyValue.key;
                        String installedPackage = null;
                        if (event.equals("package_installed")) {
                            if (!keyValue.enabled) {
                                keyValue.enabled = true;
                                installedPackage = (String) keyValue.value;
                            }
                            Log.d("LOG", "TEST");
                            // Deletion is opt-in, since delete_after_install defaults to false.
                            if (installerFragment.appPrefs.preferences.getBoolean("delete_after_install", false)) {
                                AppPreferences appPreferences = installerFragment.appPrefs;
                                appPreferences.getClass();
                                // The loop walks a copy of the stored set, because a set returned
                                // by SharedPreferences must not be modified.
                                Iterator paths = new HashSet(appPreferences.preferences.getStringSet("savedFilePaths", Collections.emptySet())).iterator();
                                while (paths.hasNext()) {
                                    String path = (String) paths.next();
                                    if (path != null) {
                                        Uri uri = Uri.parse(path);
                                        File file = "file".equals(uri.getScheme()) && uri.getPath() != null ? new File(uri.getPath()) : path.startsWith("/") ? new File(path) : uri.getPath() != null ? new File(uri.getPath()) : null;
                                        installerFragment.requireContext();
                                        Objects.toString(file);
                                        if (file == null || !file.exists()) {
                                            installerFragment.requireContext();
                                            Log.d("LOG", "Failed to delete the file: File does not exist - ".concat(path));
                                        } else {
                                            // Only empty directories are deleted; a non-empty one
                                            // is logged and skipped. A null result from list()
                                            // throws through requireNonNull.
                                            if (file.isDirectory()) {
                                                String[] children = file.list();
                                                Objects.requireNonNull(children);
                                                if (children.length > 0) {
                                                    installerFragment.requireContext();
                                                    file.getName();
                                                    Log.d("LOG", "Failed to delete the file: Directory is not empty - " + file.getName());
                                                    continue;
                                                }
                                            }
                                            if (!file.delete()) {
                                                installerFragment.requireContext();
                                                file.getName();
                                                Log.d("LOG", "Failed to delete the file - Unknown reason: " + file.getName());
                                            } else {
                                                installerFragment.requireContext();
                                                file.getName();
                                                Log.d("LOG", "File deleted successfully: " + file.getName());
                                                // The notice is the file name followed by the
                                                // deleted-notice string, and it is handed to the
                                                // fragment on the UI thread.
                                                String message = file.getName() + " " + installerFragment.getString(R.string.installerx_notice_deleted);
                                                installerFragment.getActivity().runOnUiThread(new TaskRunnable2(installerFragment, 13, message));
                                            }
                                        }
                                    }
                                }
                                // The saved set is removed after the loop however many deletions
                                // failed, so failed paths are not tried again.
                                installerFragment.appPrefs.preferences.edit().remove("savedFilePaths").apply();
                                return;
                            }
                            return;
                        }
                        // An installation_failed event is only marked consumed; other event keys
                        // are left unmarked.
                        if (event.equals("installation_failed") && !keyValue.enabled) {
                            keyValue.enabled = true;
                            return;
                        }
                        return;
                    }
                }
                return;
            default:
                // Any type other than 0 expects the observed value to be a List.
                installerFragment.showRecentFiles((List) value);
                return;
        }
    }
}
