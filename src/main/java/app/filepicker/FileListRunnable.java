/*
 * Runs one step of the APK scan, chosen by action and tied to the scan generation held in
 * requestId. Action 0 does a full scan and either hands non-empty entries to ListUpdateRunnable or
 * posts action 1, which shows the no-files message and falls back to the plain file list. Action 2
 * rescans, compares the result with the cached list and posts a refresh only when they differ,
 * then posts the default action, which hides progressBarBottom. Each action compares
 * fragment.scanGeneration with requestId before it uses results, so work left over from an older
 * scan is dropped.
 */
package app.filepicker;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import app.filepicker.model.FileEntry;

import java.util.ArrayList;
import java.util.HashMap;

import ru.jalvatra.tapk.R;

public final class FileListRunnable implements Runnable {

    /**
     * Selects the branch in run: 0 is a full scan, 1 is the empty-result UI, 2 is a rescan against
     * the cache, and any other value hides the bottom progress bar.
     */
    public final int action;
    public final FilePickerDialog fragment;

    /**
     * Generation this task belongs to, compared with fragment.scanGeneration before results are
     * used.
     */
    public final int requestId;


    /**
     * The generation comes before the action, so new FileListRunnable(dialog, gen, 1) is action 1
     * for generation gen.
     */
    public FileListRunnable(FilePickerDialog filePickerDialog, int i, int i2) {
        this.action = i2;
        this.fragment = filePickerDialog;
        this.requestId = i;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                final FilePickerDialog dialogUpload = this.fragment;
                final Handler mainHandler = dialogUpload.handler;
                final int uploadId = this.requestId;
                // A null result is treated like a stale generation, and in both cases nothing is
                // posted.
                ArrayList items = dialogUpload.scanApkFiles(uploadId, true);
                if (items != null && uploadId == dialogUpload.scanGeneration.get()) {
                    if (items.isEmpty()) {
                        // The UI change is posted to the handler rather than made here, and action
                        // 1 repeats the generation check when it runs.
                        mainHandler.post(new FileListRunnable(dialogUpload,uploadId,1));
                    } else {
                        // Non-empty results are cached before they are shown, which gives a later
                        // action 2 rescan a list to compare against; scanState is set to 1 at the
                        // same point.
                        dialogUpload.saveApkListCache(items);
                        dialogUpload.scanState = 1;
                        mainHandler.post(new ListUpdateRunnable(dialogUpload, uploadId, items,0));
                    }
                }
                return;

            case 1:
                final FilePickerDialog dialogError = this.fragment;
                int errorId = dialogError.scanGeneration.get();
                // Checked again when the posted task runs, since a newer scan may have started
                // after it was posted.
                if (requestId != errorId) return;
                // With no APKs found, the APK views are hidden and the directory browser is shown
                // instead, with the dialog's customTitle and, if currentDir is set, its path.
                Toast.makeText(dialogError.context, R.string.no_apk_files, Toast.LENGTH_LONG).show();
                dialogError.apkList.setVisibility(View.GONE);
                dialogError.footer.setVisibility(View.VISIBLE);
                dialogError.headerBar.setVisibility(View.GONE);
                dialogError.progressBar.setVisibility(View.GONE);
                dialogError.scanStatusView.setVisibility(View.GONE);
                dialogError.fileList.setVisibility(View.VISIBLE);
                dialogError.titleView.setText(dialogError.customTitle);
                dialogError.rightIcon.setVisibility(View.GONE);
                dialogError.apkMarkCheckBox.setVisibility(View.GONE);
                if (dialogError.currentDir != null) {
                    dialogError.dirPathView.setText(dialogError.currentDir.getAbsolutePath());
                }
                dialogError.updateCompactIconVisibility();
                return;

            case 2:
                final FilePickerDialog dialogCache = this.fragment;
                final Handler cacheHandler = dialogCache.handler;
                final int cacheId = this.requestId;
                // The second argument is false here and true in action 0. A null or stale result
                // ends the task before the step that hides progressBarBottom is posted.
                ArrayList newFiles = dialogCache.scanApkFiles(cacheId, false);
                if (newFiles == null || cacheId != dialogCache.scanGeneration.get()) {
                    return;
                }
                // The list is only refreshed when the rescan differs from the cached entries.
                ArrayList oldFiles = dialogCache.loadCachedApkList();
                boolean isSame = true;
                // A missing cache or a different entry count is treated as a change, and the
                // entries are not compared.
                if (oldFiles == null || oldFiles.size() != newFiles.size()) {
                    isSame = false;
                } else {
                    // Old entries are keyed by path, "_" and lastModified, e.g. "/x/a.apk_1000". A
                    // file changed since caching gets a new key and fails the lookup. If two old
                    // entries share a key, the later one replaces the earlier.
                    HashMap oldMap = new HashMap();
                    int i = 0;
                    int size = oldFiles.size();
                    while (true) {
                        if (i >= size) {
                            break;
                        }
                        FileEntry oldFile = (FileEntry) oldFiles.get(i);
                        i = i + 1;
                        oldMap.put(oldFile.path + "_" + oldFile.lastModified, oldFile);
                    }
                    int j = 0;
                    int newSize = newFiles.size();
                    while (true) {
                        if (j >= newSize) {
                            break;
                        }
                        FileEntry newFile = (FileEntry) newFiles.get(j);
                        j++;
                        FileEntry oldFile = (FileEntry) oldMap.get(newFile.path + "_" + newFile.lastModified);
                        // An entry matches only if name (null-safe), directory and size are also
                        // equal.
                        if (oldFile == null || !((oldFile.name != null ? oldFile.name.equals(newFile.name) : newFile.name == null) && oldFile.directory == newFile.directory && oldFile.size == newFile.size)) {
                            isSame = false;
                            // The first mismatch stops the comparison.
                            break;
                        }
                    }
                }
                if (!isSame) {
                    // The cache and the on-screen list both move to the new entries, and
                    // ListUpdateRunnable action 1 only swaps the adapter data.
                    dialogCache.saveApkListCache(newFiles);
                    cacheHandler.post(new ListUpdateRunnable(dialogCache, cacheId, newFiles, 1));
                }
            // Posted whether or not the list changed, so the bottom progress bar is hidden once a
            // current rescan completes.
            cacheHandler.post(new FileListRunnable(dialogCache,cacheId,3));
            return;

            default:
                final FilePickerDialog dialogHeader = this.fragment;
                final int headerId = dialogHeader.scanGeneration.get();
                // Only the current generation may hide the bar, so a stale task cannot hide the
                // progress of a newer scan.
                if (requestId == headerId) dialogHeader.progressBarBottom.setVisibility(View.GONE);
        }
    }
}
