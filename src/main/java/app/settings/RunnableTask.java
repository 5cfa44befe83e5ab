/*
 * Runnable whose type selects one of two jobs. Type 0 applies a freshly loaded recent-file list to
 * the installer fragment. It drops results from outdated loads, hides the section when recent
 * files are suppressed, disabled, lack permission or are empty, and rebuilds the row views only
 * when the files changed. Any other type forwards index and data to the listener of a
 * StateCallback.
 */
package app.settings;

import android.view.View;
import java.util.ArrayList;

import app.jalnorix.ApkFileEntry;
import callbacks.StateCallback;
import permissions.StoragePermissions;

public final class RunnableTask implements Runnable {
    public final int type;
    public final Object owner;
    public final int index;
    public final Object data;

    /**
     * The parameter order differs from the field order: index comes first.
     */
    public RunnableTask(int index, int type, Object owner, Object data) {
        this.type = type;
        this.owner = owner;
        this.index = index;
        this.data = data;
    }

    @Override
    public final void run() {
        int type = this.type;
        Object data = this.data;
        Object owner = this.owner;
        switch (type) {
            case 0:
                InstallerFragment installerFragment = (InstallerFragment) owner;
                ArrayList newFiles = (ArrayList) data;
                ArrayList displayedFiles = installerFragment.displayedFiles;
                ArrayList currentFiles = installerFragment.currentFiles;
                // Here index carries the load request id. A result whose id no longer matches
                // loadRequestId comes from an older load and is dropped, as is any result arriving
                // before the section views exist.
                if (this.index == installerFragment.loadRequestId && installerFragment.recentSection != null && installerFragment.recentList != null) {
                    int recentApkFilesCount = installerFragment.appPrefs.getRecentApkFilesCount();
                    if (!installerFragment.suppressRecent && recentApkFilesCount > 0 && StoragePermissions.hasStoragePermission(installerFragment.requireContext())) {
                        // At most recentApkFilesCount rows are shown; with 12 files and a count of
                        // 5, min is 5.
                        int min = Math.min(newFiles.size(), recentApkFilesCount);
                        if (newFiles.isEmpty()) {
                            installerFragment.hideRecentSection();
                            return;
                        }
                        // Skip rebuilding the views when the list has not changed
                        boolean unchanged = true;
                        // Files are compared in order by path, size and modification time; a list
                        // of a different length always counts as changed.
                        if (currentFiles.size() == newFiles.size()) {
                            int position = 0;
                            while (true) {
                                if (position >= newFiles.size()) {
                                    break;
                                }
                                ApkFileEntry currentEntry = (ApkFileEntry) currentFiles.get(position);
                                ApkFileEntry newEntry = (ApkFileEntry) newFiles.get(position);
                                if (!currentEntry.file.equals(newEntry.file) || currentEntry.size != newEntry.size || currentEntry.lastModified != newEntry.lastModified) {
                                    unchanged = false;
                                    break;
                                } else {
                                    position++;
                                }
                            }
                            // Even an identical list is rebuilt when the displayed row count
                            // differs from min, which can only happen after the count setting
                            // changed. Otherwise only the loaded flag, loading state and
                            // visibility are restored.
                            if (unchanged && displayedFiles.size() == min) {
                                installerFragment.recentLoaded = true;
                                installerFragment.setLoadingState(false);
                                installerFragment.recentSection.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                        installerFragment.recentList.removeAllViews();
                        // currentFiles keeps the full loaded list for the next comparison, while
                        // displayedFiles holds only the first min entries, the ones that get
                        // views.
                        currentFiles.clear();
                        currentFiles.addAll(newFiles);
                        displayedFiles.clear();
                        for (int i = 0; i < min; i++) {
                            ApkFileEntry entry = (ApkFileEntry) newFiles.get(i);
                            displayedFiles.add(entry);
                            installerFragment.recentList.addView(installerFragment.createRecentView(entry, i, min));
                        }
                        installerFragment.recentLoaded = true;
                        installerFragment.showRecentCards(true);
                        installerFragment.setLoadingState(false);
                        installerFragment.recentSection.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Reached when suppressRecent is set, the count is zero or storage permission
                    // is missing.
                    installerFragment.hideRecentSection();
                    return;
                }
                return;
            default:
                ((StateCallback) owner).listener.notifyChanged(this.index, data);
                return;
        }
    }
}
