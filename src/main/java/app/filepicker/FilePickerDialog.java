package app.filepicker;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.FilePickerSort;

import app.jalnorix.AndroidUtils;
import app.filepicker.adapter.FileAdapter;
import app.filepicker.listeners.ApkMarkChangeListener;
import app.filepicker.listeners.DrawableLoadCallback;
import app.filepicker.model.FileEntry;
import app.filepicker.model.FileOperations;
import app.filepicker.model.FilePickerConfig;
import app.filepicker.util.ApkIconLoader;
import app.filepicker.util.ApkInfo;
import app.filepicker.util.ApkInfoCache;
import app.filepicker.util.FileComparator;
import app.filepicker.util.FileListFilter;
import app.installer.ui.LongClickListener;
import app.listeners.MultiCallback;
import app.listeners.UiUpdateRunnable;
import permissions.StoragePermissions;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.Objects;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.jalvatra.tapk.R;

/**
 * Most state is held in public fields so that the helper listeners and runnables, which receive
 * the dialog itself, can read and update it.
 */
public final class FilePickerDialog extends Dialog {
    /**
     * Delay in milliseconds before `loadHeaderIcon` runs the runnable stored in the header bar's
     * tag; both the animated and the static icon path use it.
     */
    public static final int ANIMATED_ICON_DURATION_MS = 1500;

    // Shared state
    public final FilePickerConfig config;
    /**
     * True only when the constructor received a null config. In that case the sort settings are
     * read from preferences in the constructor and again on each `loadApkList`, so the stored sort
     * choice wins over the fresh config's defaults.
     */
    public final boolean ownsConfig;
    public final Context context;
    /**
     * Computed once in the constructor and used by `onCreate` to decide whether to show the header
     * icon. The scan and signature code call `getStorageRoots` again instead of reading this list.
     */
    public final ArrayList storageRoots;

    /**
     * Read from the `file_picker_compact_mode` preference. It selects 4 grid columns instead of 1
     * for the file list, span 4 instead of 3 for the APK adapter, and turns off the separator
     * entry in `navigateTo`.
     */
    public boolean compactMode;

    // File listing state
    public final FileListFilter fileFilter;
    /**
     * The same list object is passed to `fileAdapter` in `setupFileAdapter`. `navigateTo` clears
     * and refills it, and callers must then notify the adapter. `dismiss` empties it.
     */
    public final ArrayList files;
    /**
     * Created in `onCreate` before `setupFileList` runs, because `setupFileList` re-adds exactly
     * this instance after stripping all other decorations.
     */
    public ItemSpacingDecoration itemDecoration;
    /**
     * Set on every `navigateTo`; it is the folder whose children currently fill `files`.
     */
    public File currentDir;

    // Views
    public TextView titleView;
    public TextView dirNameView;
    public TextView dirPathView;
    public TextView scanStatusView;
    public LinearLayout headerLayout;
    public RelativeLayout mainLayout;
    public LinearLayout footer;
    public Button selectButton;
    public Button cancelButton;
    /**
     * Null means the text of `R.string.choose_button_label` is used. `onStart`, `show` and
     * `updateSelectButton` each fall back to it.
     */
    public String selectLabel;
    public MaterialCheckBox apkMarkCheckBox;
    public ImageView rightIcon;
    public ImageView headerIcon;
    public ImageView headerBar;
    public ImageView compactIcon;
    public ImageView sortIcon;
    public RecyclerView fileList;
    public RecyclerView apkList;
    public ProgressBar progressBar;
    public ProgressBar progressBarBottom;

    // Colors
    public int lightColor;
    public int darkColor;

    // Adapters
    public FileAdapter fileAdapter;
    public FileAdapter apkAdapter;

    // Threading and scanning
    public final Handler handler;
    public final ExecutorService executor;
    /**
     * Each scan start and each `dismiss` increments this counter. A running scan keeps the value
     * it was started with, and `isScanCancelled` compares against the current one, so only the
     * newest scan survives.
     */
    public final AtomicInteger scanGeneration;
    public MultiCallback callback;
    /**
     * Starts at 0 and is set to 1 once a cached APK list is on screen in `loadApkList`.
     */
    public int scanState;
    /**
     * Set by `setTitle`; when non-null, `updateTitleVisibility` shows it in place of the directory
     * name.
     */
    public String customTitle;

    /**
     * The int argument goes to Dialog's `(Context, int)` constructor, which treats it as a theme
     * resource id.
     */
    public FilePickerDialog(Context context, FilePickerConfig config, int requestCode) {
        super(context, requestCode);
        this.scanState = 0;
        this.customTitle = null;
        // Bound to the main looper so that work running on the executor can post view updates back
        // to the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        // A single worker thread means scan tasks run one after another in submission order. A
        // superseded task is not removed from the queue; it stops at its next generation check.
        this.executor = Executors.newSingleThreadExecutor();
        this.scanGeneration = new AtomicInteger();
        this.context = context;

        boolean z = false;
        if (config == null) {
            z = true;
        }
        // Records whether the config was created here, which decides if sort preferences override
        // it.
        this.ownsConfig = z;

        FilePickerConfig cfg = config == null ? new FilePickerConfig() : config;
        this.config = cfg;
        // The stored preference overrides the config's `showHidden`, and the config's own value is
        // only the default when the key was never saved.
        cfg.showHidden = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("file_picker_show_hidden", cfg.showHidden);

        if (z) {
            // A caller-supplied config keeps its sort fields; only a dialog-owned config takes
            // them from preferences.
            loadSortPrefs();
        }

        this.compactMode = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("file_picker_compact_mode", false);
        this.fileFilter = new FileListFilter(cfg);
        this.files = new ArrayList();
        // Must come after `context` is set, since the roots are derived from the context's
        // external files directories.
        this.storageRoots = getStorageRoots(context);
    }

    /**
     * Turns each app-specific external files directory into the root of its volume, in the order
     * the platform reports them. A directory under the primary external storage maps to that
     * storage path itself. Any other directory keeps its first three `/`-separated segments:
     * `/storage/1A2B-3C4D/Android/data/pkg/files` splits into `""`, `storage`, `1A2B-3C4D`, …,
     * which join to `/storage/1A2B-3C4D/`, and the trailing slash is then cut. Null entries, which
     * the platform returns for volumes that are not available, are skipped. The `LinkedHashSet`
     * drops duplicate roots while keeping first-seen order.
     */
    public static ArrayList<String> getStorageRoots(Context context) {
        LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
        for (File file : context.getExternalFilesDirs(null)) {
            if (file == null || !file.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                if (file != null) {
                    String[] splitPath = file.getAbsolutePath().split("/");

                    String path = "";
                    for (int i = 0; i < 3 && i < splitPath.length; i++) {
                        // Append "part/" to the path
                        path = path + splitPath[i] + "/";
                    }

                    if (!path.isEmpty()) {
                        linkedHashSet.add(path.substring(0, path.length() - 1));
                    }
                }
            } else {
                linkedHashSet.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
        }
        return new ArrayList<>(linkedHashSet);
    }

    /**
     * Picks white or black text for a background colour from its relative luminance, using the
     * Rec. 709 weights 0.2126, 0.7152 and 0.0722 for red (bits 16–23), green (bits 8–15) and blue
     * (bits 0–7). The alpha byte is ignored. Example: `0xFF2196F3` gives (33·0.2126 + 150·0.7152 +
     * 243·0.0722)/255 ≈ 131.84/255 ≈ 0.517. That is not below 0.5, so the result is black.
     */
    public static int contrastColor(int i) {
        return (((i) & 0xFF) * 0.0722D + (((i >> 8) & 0xFF) * 0.7152D + ((i >> 16) & 0xFF) * 0.2126D)) / 255.0D < 0.5D ? Color.WHITE : Color.BLACK;
    }

    /**
     * Checks the file and every ancestor, so anything nested anywhere below a trash folder also
     * counts. Names are lowercased with `Locale.US`, which makes the match case-insensitive:
     * `/sdcard/.Trash-1000/a.apk` matches through `.trash-1000` and the `.trash-` prefix. The walk
     * ends when `getParentFile` returns null at the top of the path.
     */
    public static boolean isTrashDir(File file) {
        for (File current = file; current != null; current = current.getParentFile()) {
            String name = current.getName();
            if (name != null) {
                String lowerName = name.toLowerCase(Locale.US);

                boolean isTrashDir = lowerName.equals(".trash") ||
                        lowerName.startsWith(".trash-") ||
                        lowerName.equals(".trashed") ||
                        lowerName.startsWith(".trashed-") ||
                        lowerName.equals("trash") ||
                        lowerName.equals("recycle bin") ||
                        lowerName.equals("$recycle.bin") ||
                        lowerName.equals(".recycle");

                if (isTrashDir) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes `{"storageSignature": ...}` to `apk_list_cache_meta.json` in the cache directory.
     * `loadApkList` later compares this value with a fresh `computeStorageSignature` to decide
     * whether the cached APK list needs a background rescan. Any exception is printed and
     * otherwise ignored.
     */
    public void saveCacheMeta() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("storageSignature", this.computeStorageSignature());

            File cacheDir = this.context.getCacheDir();

            try (Writer writer = new FileWriter(new File(cacheDir, "apk_list_cache_meta.json"))) {
                writer.write(jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a rectangle (shape 0) with 5 dp corners, filled and outlined in colour `i` at a fixed
     * alpha that ignores `i`'s own alpha byte. The flag `z` selects the stronger highlighted pair:
     * fill 0x42 with stroke 0x7E, against fill 0x20 with stroke 0x38. The stroke width is the
     * density rounded but at least 1 px: density 2.75 gives a 3 px stroke with a 13.75 px radius,
     * and density 0.75 still gives 1 px.
     */
    public void applyRoundedBackground(View view, int i, boolean z) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setCornerRadius(getContext().getResources().getDisplayMetrics().density * 5.0f);

        int alpha = z ? 0x42 : 0x20; // 66 : 32
        gradientDrawable.setColor(Color.argb(alpha, Color.red(i), Color.green(i), Color.blue(i)));

        int width = Math.max(1, Math.round(getContext().getResources().getDisplayMetrics().density));

        int alpha2 = z ? 0x7E : 0x38; // 126 : 56

        gradientDrawable.setStroke(width, Color.argb(alpha2, Color.red(i), Color.green(i), Color.blue(i)));
        view.setBackground(gradientDrawable);
    }

    /**
     * Without the `file_picker_sort_raw` key, `sortBy` and `sortOrder` are read from their own
     * keys, and the defaults for missing keys come from the fields of `d_2.decodeSort(3)`. When
     * the raw key exists, it alone decides: its value goes through `normalizeSort` and then
     * `decodeSort`, and the two separate keys are ignored.
     */
    public void loadSortPrefs() {
        Context context = this.context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        FilePickerConfig config = this.config;

        if (!prefs.contains("file_picker_sort_raw")) {
            FilePickerSort decodeSort = com.bumptech.glide.d_2.decodeSort(3);
            config.sortBy = prefs.getInt("file_picker_sort_by", decodeSort.sortBy);
            config.sortOrder = prefs.getInt("file_picker_sort_order", decodeSort.sortOrder);
            return;
        }

        // Normalize the raw sort value from preferences before decoding it
        int rawSort = prefs.getInt("file_picker_sort_raw", 3);
        rawSort = com.bumptech.glide.d_2.normalizeSort(rawSort);
        FilePickerSort decoded = com.bumptech.glide.d_2.decodeSort(rawSort);
        config.sortBy = decoded.sortBy;
        config.sortOrder = decoded.sortOrder;
    }

    /**
     * Runs in three phases. The first collects every archive with a matching extension under all
     * storage roots. The second builds a `FileEntry` for each one, filling `displayName` from
     * `ApkInfoCache` only when `sortBy` is 0. The third sorts the entries. Cancellation is checked
     * per root, per directory, per child, per entry and once before sorting, and any hit returns
     * null instead of a partial list. When `publishProgress` is true, status texts tagged with
     * this scan's generation are posted to the main handler.
     */
    public ArrayList scanApkFiles(int generation, boolean publishProgress) {
        ArrayList files = new ArrayList();
        ArrayList roots = getStorageRoots(this.context);
        int rootCount = roots.size();

        Handler mainHandler = this.handler;
        FilePickerConfig config = this.config;

        // Index over the storage roots, which are re-read here rather than taken from
        // `storageRoots`.
        int i2 = 0;
        while (true) {
            if (i2 >= rootCount) {
                break;
            }

            String rootPath = (String) roots.get(i2);
            i2++;

            if (this.isScanCancelled(generation)) {
                return null;
            }

            File root = new File(rootPath);
            // A root that does not exist, for example a removed card, contributes nothing.
            if (root.exists() && root.exists()) {
                ArrayDeque arrayDeque = new ArrayDeque();

                // A root that is itself inside a trash folder is never pushed, so its tree is
                // skipped.
                if (!isTrashDir(root)) {
                    arrayDeque.add(root);
                }

                while (!arrayDeque.isEmpty()) {
                    if (this.isScanCancelled(generation)) {
                        return null;
                    }

                    // Taking from the end makes the deque a stack, so the walk goes depth-first.
                    // The order found does not matter, because the entries are sorted at the end.
                    File dir = (File) arrayDeque.removeLast();

                    if (!isTrashDir(dir)) {
                        File[] children = dir.listFiles();

                        // `listFiles` returns null for unreadable directories or on I/O error;
                        // such a directory is skipped rather than failing the scan.
                        if (children == null) {
                            continue;
                        }

                        for (File child : children) {
                            if (this.isScanCancelled(generation)) {
                                return null;
                            }
                            if (!isTrashDir(child)) {
                                // Dot-prefixed names are skipped before the directory test, so
                                // hidden folders are not descended into unless `showHidden` is
                                // set.
                                if (!config.showHidden && child.getName().startsWith(".")) {
                                    continue;
                                }

                                if (child.isDirectory()) {
                                    arrayDeque.add(child);
                                    continue;
                                }

                                if (child.isFile()) {
                                    String lowerName = child.getName().toLowerCase(Locale.ROOT);

                                    // Matching uses the lowercased name, so `App.APKM` is
                                    // accepted. Only `.apk`, `.apks`, `.apkm`, `.zip` and `.xapk`
                                    // pass.
                                    if (!lowerName.endsWith(".apk") && !lowerName.endsWith(".apks") && !lowerName.endsWith(".apkm") && !lowerName.endsWith(".zip") && !lowerName.endsWith(".xapk")) {
                                        continue;
                                    }

                                    files.add(child);

                                    if (publishProgress) {
                                        // Progress is posted on the first hit and then on every
                                        // 25th, to limit posts to the UI thread. With 60 matches,
                                        // updates go out at 1, 25 and 50.
                                        if (files.size() == 1 || files.size() % 25 == 0) {
                                            Object[] args = new Object[1];
                                            args[0] = files.size();
                                            mainHandler.post(new StatusTextRunnable(this, generation, R.string.scan_status_found, args));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (publishProgress) {
            Object[] args = new Object[0];
            // Marks the switch from walking folders to reading the found files.
            mainHandler.post(new StatusTextRunnable(this, generation, R.string.scan_status_preparing, args));
        }

        ArrayList entries = new ArrayList(files.size());
        ApkInfoCache apkInfoCache = ApkInfoCache.getInstance(this.context);
        int index = 0;
        for (Object i : files) {
            File file = (File) i;
            if (this.isScanCancelled(generation)) {
                return null;
            } else {
                String fileName = file.getName();

                FileEntry fileEntry = new FileEntry();

                fileEntry.name = fileName;
                fileEntry.directory = false;
                fileEntry.path = file.getAbsolutePath();
                fileEntry.lastModified = file.lastModified();

                long fileSize = file.length();
                fileEntry.size = fileSize;

                // Labels are read only when `sortBy` is 0. The cache loader below likewise
                // requires a display name for every entry under that sort.
                if (config.sortBy == 0) {
                    index++;

                    // Progress is posted at the first entry, at every 10th, and at the last. With
                    // 23 files, updates go out at 1, 10, 20 and 23.
                    if (publishProgress && (index == 1 || index % 10 == 0 || index == files.size())) {
                        Object[] args = {index, files.size()};
                        mainHandler.post(new StatusTextRunnable(this, generation, R.string.scan_status_reading_names, args));
                    }

                    // Look up the APK info in the cache, loading it on a miss
                    String key = ApkInfoCache.cacheKey(fileEntry);
                    // A miss calls `apkInfoCache.load` and stores the result, so a second scan in
                    // the same process reuses the entry with the same key.
                    LruCache cache = apkInfoCache.cache;
                    ApkInfo apkInfo = (ApkInfo) cache.get(key);
                    if (apkInfo == null) {
                        apkInfo = apkInfoCache.load(fileEntry);
                        cache.put(key, apkInfo);
                    }
                    fileEntry.displayName = apkInfo.label;
                }

                entries.add(fileEntry);
            }
        }

        // Checked once more so that a scan cancelled during labelling does not spend time sorting.
        if (this.isScanCancelled(generation)) {
            return null;
        } else {
            // A `sortOrder` of 1 passes -1 to the comparator to reverse its order; any other value
            // keeps it ascending.
            int order = config.sortOrder == 1 ? -1 : 1;

            FileComparator comparator = new FileComparator(this.config, order);
            Collections.sort(entries, comparator);

            return entries;
        }
    }

    /**
     * Builds a string that changes when the hidden-files setting, a storage root, or a root's
     * direct subdirectory changes its modified time or length. Each sampled directory adds
     * `path:lastModified:length|`, giving for example
     * `showHidden=false|/storage/emulated/0:<mtime>:<len>|/storage/emulated/0/Download:<mtime>:<len>|`.
     * Only roots that exist are sampled, and only one level of subdirectories under each. Hidden
     * subdirectories are left out unless `showHidden` is set, which keeps the signature consistent
     * with what the scan visits.
     */
    public String computeStorageSignature() {
        StringBuilder sb = new StringBuilder();
        FilePickerConfig config = this.config;

        sb.append("showHidden=");
        sb.append(config.showHidden);
        sb.append('|');
        ArrayList arrayList = getStorageRoots(this.context);
        for (Object obj : arrayList) {
            File root = new File((String) obj);

            if (!root.exists()) {
                continue;
            }
            sb.append(root.getAbsolutePath());
            sb.append(':');
            sb.append(root.lastModified());
            sb.append(':');
            sb.append(root.length());
            sb.append('|');

            File[] children = root.listFiles();
            if (children == null) continue;

            for (File file : children) {
                if (!file.isDirectory()) continue;

                if (!config.showHidden) {
                    if (file.getName().startsWith(".")) continue;
                }

                sb.append(file.getAbsolutePath());
                sb.append(':');
                sb.append(file.lastModified());
                sb.append(':');
                sb.append(file.length());
                sb.append('|');
            }
        }
        return sb.toString();
    }

    /**
     * Incrementing the generation makes any running scan stop at its next check, and `shutdownNow`
     * also interrupts the worker, which `isScanCancelled` tests. Because the executor is shut
     * down, `loadApkList` must not run on this instance afterwards: `execute` would throw
     * `RejectedExecutionException`.
     */
    @Override
    public void dismiss() {
        AtomicInteger generation = this.scanGeneration;

        generation.incrementAndGet();


        // Reset the selected files map
        FileOperations.selectedFiles = new HashMap();

        this.files.clear();
        this.executor.shutdownNow();

        super.dismiss();
    }

    /**
     * Strips every item decoration and then adds `itemDecoration` back, so repeated calls never
     * stack spacing. It also installs a fresh grid layout manager with 4 columns in compact mode
     * and 1 otherwise. `fileList` and `itemDecoration` must already be set when this runs.
     */
    public final void setupFileList() {
        // Loop to remove all existing ItemDecorations
        while (this.fileList.getItemDecorationCount() > 0) {
            RecyclerView recyclerView = this.fileList;
            RecyclerView.ItemDecoration s0 = null;

            // Range check for index 0
            int decorationCount = recyclerView.getItemDecorationCount();
            if (decorationCount <= 0) {
                throw new IndexOutOfBoundsException("0 is an invalid index for size " + decorationCount);
            }

            // Range check for index 0
            decorationCount = recyclerView.getItemDecorationCount();
            if (decorationCount <= 0) {
                throw new IndexOutOfBoundsException("0 is an invalid index for size " + decorationCount);
            }

            // Get the first item decoration
            s0 = recyclerView.getItemDecorationAt(0);

            // Remove the decoration, which shifts all subsequent items
            recyclerView.removeItemDecoration(s0);
        }

        RecyclerView recyclerView = this.fileList;
        // A span of 1 makes the grid behave as a plain vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getContext(), this.compactMode ? 4 : 1);
        recyclerView.setLayoutManager(gridLayoutManager);

        this.fileList.addItemDecoration(itemDecoration);
    }

    /**
     * Copies the selected paths (the map's keys) into an array before calling `dismiss`, because
     * `dismiss` replaces the map. The array follows `HashMap` iteration order, not selection
     * order. When `save` is false the callback receives an empty array instead, which is how a
     * cancel is reported. With no callback set, the dialog is only dismissed.
     */
    public final void finishWithResult(boolean save) {
        Set selectedFilesKeys = FileOperations.selectedFiles.keySet();
        String[] files = new String[selectedFilesKeys.size()];
        int index = 0;

        // For each element
        for (Object i : selectedFilesKeys) {
            String position = (String) i;
            files[index] = position;
            index++;
        }

        if (this.callback != null) {
            if (save) {
                this.callback.onFilesPicked(files);
            } else {
                String[] empty = new String[0];
                this.callback.onFilesPicked(empty);
            }
        }

        this.dismiss();
    }

    /**
     * Acts only on TV or leanback devices, where there is no touch and a focused first row
     * matters; elsewhere nothing happens. For the file list it skips leading entries with an empty
     * name, which are the separators added by `navigateTo`. With `[separator, a.apk]`, the target
     * is index 1. If every entry is unnamed, nothing is scrolled. For the APK list, index 0 is
     * always used.
     */
    public final void scrollToFirstItem(RecyclerView recyclerView) {
        Context context = this.context;

        UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        int modeType = manager.getCurrentModeType();

        boolean isLeanback = modeType == Configuration.UI_MODE_TYPE_TELEVISION ||
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);

        if (isLeanback) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // An empty or unset adapter has no row to move to.
            if (adapter == null || adapter.getItemCount() == 0) return;

            int i = 0;

            if (recyclerView == this.fileList) {
                // Skip the entries without a name
                while (true) {
                    if (i < this.files.size() && ((FileEntry) this.files.get(i)).name.isEmpty()) {
                        i++;
                    } else {
                        break;
                    }
                }

                if (i == this.files.size()) return;
            }

            // Move to the first named entry
            recyclerView.scrollToPosition(i);

            // Schedule a scroll to ensure it takes effect
            recyclerView.post(new UiUpdateRunnable(i, 5, recyclerView));
        }
    }

    /**
     * Reads `apk_list_cache.json`. Any read or JSON error, or a missing file, yields null. Entries
     * whose file is gone, is no longer a regular file, or differs in `lastModified` or size are
     * dropped, so the list never points at a changed file. When `sortBy` is 0, a single kept entry
     * without a non-empty display name makes the whole result null, which `loadApkList` treats as
     * no cache and answers with a full scan. An empty parsed array is returned as is.
     */
    public ArrayList loadCachedApkList() {
        File cacheFile = new File(this.context.getCacheDir(), "apk_list_cache.json");
        ArrayList<FileEntry> files;

        if (cacheFile.exists()) {
            try {
                // Open the file; closing the BufferedReader also closes the FileReader
                FileReader fileReader = new FileReader(cacheFile);
                BufferedReader bufferedReader = new BufferedReader(fileReader);

                StringBuilder sb = new StringBuilder();
                try {
                    String line;
                    // Read all lines
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    bufferedReader.close();
                }

                files = new ArrayList();
                FileEntry fileEntry;

                // Parse the entire string once into a JSONArray
                JSONArray jsonArray = new JSONArray(sb.toString());

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    fileEntry = new FileEntry();

                    fileEntry.name = jsonObject.getString("filename");

                    if (jsonObject.has("displayName")) {
                        // `saveApkListCache` puts `displayName` even when it is null, and org.json
                        // removes a key whose value is null. An entry without a label therefore
                        // has no key at all, which is why `has` is checked first.
                        fileEntry.displayName = jsonObject.optString("displayName", null);
                    }

                    fileEntry.path = jsonObject.getString("location");
                    // `getString`, `getBoolean` and `getLong` throw when a key is missing, which
                    // sends the whole file to the catch and yields null.
                    fileEntry.directory = jsonObject.getBoolean("directory");
                    fileEntry.lastModified = jsonObject.getLong("time");
                    fileEntry.size = jsonObject.getLong("size");

                    files.add(fileEntry);
                }
            } catch (Exception e) {
                e.printStackTrace();

                files = null;
            }
        } else {
            files = null;
        }

        if (files != null && !files.isEmpty()) {
            ArrayList arrayList = new ArrayList(files.size());
            for (FileEntry entry : files) {
                String entryPath = entry.path;

                if (entryPath == null) continue;

                File entryFile = new File(entryPath);
                if (!entryFile.isFile()) continue;

                // Comparing modified time and size detects a file replaced at the same path: a
                // re-downloaded APK with a new timestamp is dropped here until the next scan picks
                // it up again.
                if (entry.lastModified != entryFile.lastModified()) continue;

                if (entry.size != entryFile.length()) continue;

                arrayList.add(entry);
            }

            // Sorting by name needs a display name for every entry
            if (this.config.sortBy == 0) {
                for (Object i : arrayList) {
                    FileEntry fileEntry = (FileEntry) i;

                    String displayName = fileEntry.displayName;
                    if (displayName != null) {
                        if (!displayName.isEmpty()) continue;
                    }
                    return null;
                }
            }
            return arrayList;
        }
        // Reached only when `files` is null or empty.
        return files;
    }

    /**
     * Points the header at `file` and rebuilds `files` in place, in this order: an optional parent
     * entry, the subdirectories, an optional separator, then the plain files. The parent entry is
     * added only when `includeUpEntry` is true and a parent exists; it carries the parent's path,
     * so tapping it navigates up. Outside compact mode an unnamed, path-less separator directory
     * is appended when the subdirectory count is even, including zero: 2 subdirectories give 3
     * directory rows, 3 give 3. The adapter is not notified here, so callers must call
     * `notifyDataSetChanged` afterwards.
     */
    public void navigateTo(File file, boolean includeUpEntry) {
        this.currentDir = file;

        this.dirNameView.setText(this.currentDir.getName());

        TextView pathView = this.dirPathView;
        File shownDir = this.currentDir;

        String absolutePath = shownDir.getAbsolutePath();
        pathView.setText(absolutePath);

        this.updateTitleVisibility();
        this.files.clear();

        if (includeUpEntry) {
            File parentFile = this.currentDir.getParentFile();

            if (parentFile != null) {
                // The parent entry is labelled with a localised string, not the real folder name,
                // and is always the first row. `onBackPressed` relies on that position.
                String parentDir = this.context.getString(R.string.label_parent_dir);
                FileEntry up = new FileEntry();

                up.name = parentDir;
                up.directory = true;
                up.path = parentFile.getAbsolutePath();
                up.lastModified = parentFile.lastModified();
                up.size = parentFile.length();
                this.files.add(up);
            }
        }

        File currentDir = this.currentDir;
        FileListFilter fileFilter = this.fileFilter;

        ArrayList<FileEntry> entries = new ArrayList();
        FilePickerConfig config = this.config;

        int direction = config.sortOrder == 1 ? -1 : 1;

        FileComparator comparator = new FileComparator(config, direction);

        try {
            // `listFiles` returns null for an unreadable folder. The loop then throws
            // `NullPointerException`, which the catch below turns into an empty listing.
            File[] children = currentDir.listFiles(fileFilter);

            // Iterate through the file array
            for (File child : children) {
                // Create new FileEntry
                FileEntry entry = new FileEntry();
                entry.name = child.getName();
                entry.directory = child.isDirectory();
                entry.path = child.getAbsolutePath();
                entry.lastModified = child.lastModified();
                entry.size = child.length();

                entries.add(entry);
            }
            // Sorting happens before the split into directories and files, so each group keeps the
            // comparator's order.
            Collections.sort(entries, comparator);
        } catch (NullPointerException e) {
            e.printStackTrace();
            entries = new ArrayList(); // Reset list on NPE
        }

        ArrayList directories = new ArrayList();
        ArrayList files = new ArrayList();

        for (FileEntry entry : entries) {
            boolean isDir = entry.directory;

            if (isDir) {
                directories.add(entry);
            } else {
                files.add(entry);
            }
        }

        if (!this.compactMode) {
            int dirCount = directories.size();
            if (dirCount % 2 == 0 || directories.isEmpty()) {
                FileEntry separator = new FileEntry();
                separator.name = "";
                separator.directory = true;
                directories.add(separator);
            }
        }

        this.files.addAll(directories);
        this.files.addAll(files);

        // Must run after `files` is refilled, because visibility depends on whether the new
        // listing holds any named file.
        this.updateCompactIconVisibility();
    }

    /**
     * For the file list, a directory row opens that folder when it is readable, and a file row
     * either toggles the file in the selection or picks it and closes, depending on
     * `config.selectMode`. For the APK list, any non-directory row is picked at once and closes
     * the dialog whatever the select mode. A position of -1, meaning no adapter position, and
     * out-of-range positions are logged and ignored.
     */
    public void onItemClicked(RecyclerView recyclerView, int position) {
        int selectMode;

        if (position != -1) {
            if (recyclerView.getId() == R.id.fileList) {
                if (position >= 0 && position < this.files.size()) {
                    FileEntry fileEntry = (FileEntry) this.files.get(position);

                    if (fileEntry.directory) {
                        if (fileEntry.path != null) {
                            File file = new File(fileEntry.path);

                            if (file.canRead()) {
                                File target = new File(fileEntry.path);
                                // When the target is the root, the new listing gets no parent
                                // entry, so browsing cannot climb above `config.rootDir` by
                                // tapping.
                                boolean isNotRoot = this.isNotRootDir(new File(fileEntry.path));

                                this.navigateTo(target, isNotRoot);

                                this.fileAdapter.notifyDataSetChanged();

                                RecyclerView fileListView = this.fileList;
                                this.scrollToFirstItem(fileListView);

                                return;
                            }
                        }

                        // Also reached by the separator row, whose path is null.
                        Toast.makeText(this.context, R.string.error_dir_access, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Selection check
                    selectMode = this.config.selectMode;
                    // Any non-zero mode toggles the file in the shared selection. Mode 0 takes the
                    // single tapped file and closes.
                    if (selectMode != 0) {
                        FileAdapter fileAdapter = this.fileAdapter;

                        String selectedFile = fileEntry.path;

                        boolean isContained = FileOperations.selectedFiles.containsKey(selectedFile);

                        if (isContained) {
                            String path = fileEntry.path;
                            FileOperations.selectedFiles.remove(path);
                        } else {
                            int adapterSelectMode = fileAdapter.config.selectMode;

                            // When the adapter's mode is 1, the path is put straight into the map;
                            // other modes go through `FileOperations.addSelection`.
                            if (adapterSelectMode == 1) {
                                String path2 = fileEntry.path;
                                FileOperations.selectedFiles.put(path2, fileEntry);
                            } else {
                                FileOperations.addSelection(fileEntry);
                            }
                        }

                        SortSelectedListener listener = fileAdapter.listener;
                        if (listener != null) {
                            listener.fragment.updateSelectButton();
                        }

                        String entryPath = fileEntry.path;
                        int itemCount = fileAdapter.items.size();

                        // Searches the adapter's items for the tapped path with `Objects.equals`,
                        // so null paths compare without error. Only that row is redrawn, instead
                        // of the whole list.
                        int index = 0;
                        while (true) {
                            if (index >= itemCount) {
                                index = -1;
                                break;
                            }
                            FileEntry item = (FileEntry) fileAdapter.items.get(index);
                            String itemPath = item.path;

                            boolean pathsMatch = Objects.equals(itemPath, entryPath);

                            if (pathsMatch) {
                                break;
                            }
                            index++;
                        }

                        if (index != -1) {
                            fileAdapter.notifyItemChanged(index);
                        }

                        this.updateSelectButton();

                        return;
                    } else {
                        FileOperations.addSelection(fileEntry);

                        this.finishWithResult(true);

                        return;
                    }
                }
                Log.w("FilePickerDialog", "Position out of bounds for fileList: " + position);

                return;
            }

            if (recyclerView.getId() == R.id.apkList) {
                FileEntry entry;

                if (position >= 0 && position < this.apkAdapter.items.size()) {
                    entry = (FileEntry) this.apkAdapter.items.get(position);
                } else {
                    Log.w("FilePickerDialog", "Position out of bounds for apkList: " + position);
                    return;
                }

                if (entry != null) {
                    if (entry.directory) {
                        return;
                    }

                    FileOperations.addSelection(entry);
                    this.finishWithResult(true);
                }
            }
            return;
        }
        Log.w("FilePickerDialog", "Invalid position: " + position);
    }

    /**
     * The adapter receives the same `files` list object, which is why `navigateTo` followed by
     * `notifyDataSetChanged` is enough to refresh it. The span is 4 in compact mode and 1
     * otherwise, matching the layout manager from `setupFileList`.
     */
    public void setupFileAdapter() {
        Context context = this.getContext();

        int spanCount = 1;
        if (this.compactMode) {
            spanCount = 4;
        }

        ArrayList adapterFiles = this.files;
        FilePickerConfig config = this.config;

        FileAdapter fileAdapter = new FileAdapter(adapterFiles, context, config, true, spanCount);
        this.fileAdapter = fileAdapter;

        fileAdapter.listener = new SortSelectedListener(this);
        fileAdapter.dialog = this;
        this.fileList.setAdapter(fileAdapter);
    }

    /**
     * Uses the first row as the way up, since `navigateTo` puts the parent entry first whenever
     * the folder is not the root. At the root the first row is an ordinary child, so the header
     * name is compared with the root's name to close instead. An empty listing, a path-less first
     * row, or an unreadable target also closes with an empty result.
     */
    @Override
    public void onBackPressed() {
        String dirName = this.dirNameView.getText().toString();
        if (!this.files.isEmpty()) {
            FileEntry firstFile = (FileEntry) this.files.get(0);

            // The filler entry has no path to go back to
            if (firstFile.path == null) {
                this.finishWithResult(false);
                super.onBackPressed();
                this.updateTitleVisibility();
                return;
            }

            File file = new File(firstFile.path);
            String rootName = this.config.rootDir.getName();

            boolean rootMatch = dirName.equals(rootName);

            if (rootMatch || !file.canRead()) {
                this.finishWithResult(false);
                super.onBackPressed();
            } else {
                boolean notRoot = this.isNotRootDir(file);

                // Going up to the root passes `false` here, so the root listing again has no
                // parent entry.
                this.navigateTo(file, notRoot);
                this.fileAdapter.notifyDataSetChanged();
            }

            this.updateTitleVisibility();

            return;
        }

        this.finishWithResult(false);
        super.onBackPressed();
    }

    /**
     * Writes each entry with the keys `loadCachedApkList` reads back, then stores the storage
     * signature. Both steps share one `try`, so the signature is written only after the list file
     * was written without error. Any failure is printed and the previous files stay as they are.
     */
    public void saveApkListCache(ArrayList apkFiles) {
        try {
            JSONArray jsonArray = new JSONArray();

            for (Object apk : apkFiles) {
                FileEntry entry = (FileEntry) apk;

                JSONObject json = new JSONObject();

                json.put("filename", entry.name);
                json.put("displayName", entry.displayName);
                json.put("location", entry.path);
                json.put("directory", entry.directory);
                json.put("time", entry.lastModified);
                json.put("size", entry.size);

                jsonArray.put(json);
            }

            try (Writer writer = new FileWriter(new File(this.context.getCacheDir(), "apk_list_cache.json"))) {
                String jsonString = jsonArray.toString();

                writer.write(jsonString);
            }

            this.saveCacheMeta();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view, installs window-inset handling, applies theme colours, sets initial button
     * states and click listeners, and creates the file adapter. The directory itself is opened
     * later, in `onStart`.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Feature 1 is `Window.FEATURE_NO_TITLE`. It must be requested before `setContentView`, or
        // the window throws.
        this.requestWindowFeature(1);
        this.setContentView(R.layout.dialog_main);

        this.fileList = (RecyclerView) this.findViewById(R.id.fileList);
        Context dialogContext = this.getContext();

        float displayDensity = dialogContext.getResources().getDisplayMetrics().density;

        int offset = 6;
        // The spacing is 6 dp converted to pixels and rounded: density 2.625 gives 15.75, so 16
        // px.
        float spacingDensity = offset * displayDensity;

        int spacingIndex = Math.round(spacingDensity);

        ItemSpacingDecoration itemDecoration = new ItemSpacingDecoration(spacingIndex, 0);
        this.itemDecoration = itemDecoration;

        RecyclerView recyclerView = this.fileList;
        // Row sizes do not depend on adapter content here, so the `RecyclerView` skips
        // re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);

        this.apkList = (RecyclerView) this.findViewById(R.id.apkList);

        RecyclerView recyclerView2 = this.apkList;
        // Unlike `fileList`, the APK list always uses a plain vertical linear layout.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext());
        recyclerView2.setLayoutManager(linearLayoutManager);

        Context spacingContext = this.getContext();
        float spacingDensity2 = spacingContext.getResources().getDisplayMetrics().density;

        int spacingFactor = 6;

        float spacingDensity3 = spacingFactor * spacingDensity2; // Creates a spacing offset based on screen density.

        int spacingIndex2 = Math.round(spacingDensity3);
        int spacingContextIndex = 1;

        ItemSpacingDecoration itemDecoration2 = new ItemSpacingDecoration(spacingIndex2, spacingContextIndex);
        this.apkList.addItemDecoration(itemDecoration2);
        this.apkList.setHasFixedSize(true);

        this.headerBar = (ImageView) this.findViewById(R.id.bar);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        this.progressBarBottom = (ProgressBar) this.findViewById(R.id.progressBarBottom);
        this.scanStatusView = (TextView) this.findViewById(R.id.scanStatus);
        this.footer = (LinearLayout) this.findViewById(R.id.footer);
        this.mainLayout = (RelativeLayout) this.findViewById(R.id.mainLayout);
        this.selectButton = (Button) this.findViewById(R.id.select);
        this.cancelButton = (Button) this.findViewById(R.id.cancel);
        this.dirNameView = (TextView) this.findViewById(R.id.dname);
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.dirPathView = (TextView) this.findViewById(R.id.dir_path);
        this.headerIcon = (ImageView) this.findViewById(R.id.iv_header_icon);
        this.apkMarkCheckBox = (MaterialCheckBox) this.findViewById(R.id.apk_mark);
        this.rightIcon = (ImageView) this.findViewById(R.id.iv_right_icon);
        this.compactIcon = (ImageView) this.findViewById(R.id.iv_compact_icon);
        this.sortIcon = (ImageView) this.findViewById(R.id.iv_sort_icon);
        this.headerLayout = (LinearLayout) this.findViewById(R.id.header);

        // Needs `fileList` and `itemDecoration`, both assigned just above.
        this.setupFileList();

        Window window = this.getWindow();
        Objects.requireNonNull(window);

        // The content is laid out behind the system bars; the inset listener below supplies the
        // padding to keep it clear of them.
        WindowCompat.setDecorFitsSystemWindows(window, false);

        // The layout's and footer's own paddings are captured before any insets arrive and passed
        // to `InsetsPaddingListener` along with the dialog.
        int mainLayoutPaddingLeft = this.mainLayout.getPaddingLeft();
        int mainLayoutPaddingTop = this.mainLayout.getPaddingTop();
        int mainLayoutPaddingRight = this.mainLayout.getPaddingRight();
        int mainLayoutPaddingBottom = this.mainLayout.getPaddingBottom();

        int footerPaddingLeft = this.footer.getPaddingLeft();
        int footerPaddingTop = this.footer.getPaddingTop();
        int footerPaddingRight = this.footer.getPaddingRight();
        int footerPaddingBottom = this.footer.getPaddingBottom();

        RelativeLayout layout = this.mainLayout;
        InsetsPaddingListener insetsListener = new InsetsPaddingListener(this, mainLayoutPaddingLeft, mainLayoutPaddingTop, mainLayoutPaddingRight, mainLayoutPaddingBottom,
                footerPaddingLeft,
                footerPaddingTop,
                footerPaddingRight,
                footerPaddingBottom);
        ViewCompat.setOnApplyWindowInsetsListener(layout, insetsListener);

        // Request the insets to be applied right away
        ViewCompat.requestApplyInsets(this.mainLayout);

        // A storage switcher icon only makes sense with more than one volume.
        if (this.storageRoots.size() > 1) {
            this.headerIcon.setVisibility(View.VISIBLE);
        }

        FilePickerConfig config = this.config;
        // In filter mode 1 the APK-view checkbox and the icon beside it are hidden.
        if (config.filterMode == 1) {
            this.apkMarkCheckBox.setVisibility(View.GONE);
            this.rightIcon.setVisibility(View.GONE);
        }

        HashMap selectedFiles = FileOperations.selectedFiles;
        int selectedCount = selectedFiles.size();
        // With nothing selected, the select button starts disabled and half transparent whenever
        // `selectMode` is non-zero. With `selectMode` 0, it starts that way only when `filterMode`
        // is neither 1 nor 2.
        if (selectedCount == 0) {
            int selectMode = config.selectMode;
            if (selectMode == 0) {
                selectMode = config.filterMode;

                if (selectMode != 1) {
                    selectMode = config.filterMode;

                    if (selectMode != 2) {
                        this.selectButton.setEnabled(false);
                        this.selectButton.setAlpha(0.5f);
                    }
                }
            } else {
                this.selectButton.setEnabled(false);
                this.selectButton.setAlpha(0.5f);
            }
        }

        Button selectButton = this.selectButton;

        // The button is visible when either `selectMode` or `filterMode` is non-zero, and gone
        // only when both are 0.
        int selectMode = config.selectMode;
        if (selectMode != 0) {
            selectButton.setVisibility(View.VISIBLE);
        } else {
            int filterMode = config.filterMode;
            if (filterMode != 0) {
                selectButton.setVisibility(View.VISIBLE);
            } else {
                selectButton.setVisibility(View.GONE);
            }
        }

        Context context = this.getContext();

        int backgroundColor = com.bumptech.glide.e_2.getBackgroundColor(context);
        int surfaceColor = com.bumptech.glide.e_2.getSurfaceColor(context);
        int primaryTextColor = com.bumptech.glide.e_2.getPrimaryTextColor(context);

        int attrColor = com.bumptech.glide.e_2.resolveThemeColor(context, R.attr.specialColor, R.color.coolBlue);
        // The header background comes from the theme's `specialColor` attribute, with `coolBlue`
        // as fallback, and every header text and icon gets the black or white that `contrastColor`
        // picks for it.
        int headerTextColor = contrastColor(attrColor);

        this.mainLayout.setBackgroundColor(backgroundColor);
        this.headerLayout.setBackgroundColor(attrColor);

        this.dirNameView.setTextColor(headerTextColor);
        this.titleView.setTextColor(headerTextColor);
        this.dirPathView.setTextColor(headerTextColor);
        this.headerIcon.setColorFilter(headerTextColor);
        this.rightIcon.setColorFilter(headerTextColor);
        this.compactIcon.setColorFilter(headerTextColor);
        this.sortIcon.setColorFilter(headerTextColor);

        ColorStateList tint = ColorStateList.valueOf(headerTextColor);
        this.apkMarkCheckBox.setButtonTintList(tint);

        int textColor = com.bumptech.glide.e_2.getPrimaryTextColor(context);
        int alpha = com.bumptech.glide.e_2.withAlpha(textColor, 0.72F);

        this.scanStatusView.setTextColor(alpha);

        // Clear the default backgrounds of compactIcon and sortIcon
        this.compactIcon.setBackground(null);
        this.sortIcon.setBackground(null);

        ImageView logo = this.rightIcon;
        MaterialCheckBox checkbox = this.apkMarkCheckBox;
        boolean isChecked = checkbox.isChecked();

        // The right icon's outline starts in the highlighted style only if the checkbox is already
        // checked at this point.
        this.applyRoundedBackground(logo, headerTextColor, isChecked);

        int apkColor = com.bumptech.glide.e_2.resolveThemeColor(this.getContext(), R.attr.specialColor, R.color.coolBlue);
        int apkTextColor = contrastColor(apkColor);

        this.compactIcon.setSelected(this.compactMode);
        // The compact toggle is both selected and drawn highlighted when compact mode is on.
        this.applyRoundedBackground(this.compactIcon, apkTextColor, this.compactMode);

        this.cancelButton.setBackgroundColor(surfaceColor);
        this.cancelButton.setTextColor(primaryTextColor);

        Window window2 = this.getWindow();
        if (window2 != null) {
            View decorView = window2.getDecorView();

            WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window2, decorView);

            // Dark bar icons (light appearance) are requested whenever `e_2.isNightMode` returns
            // false, so they stay readable on the light background.
            boolean lightBars = !com.bumptech.glide.e_2.isNightMode(context);

            insetsController.setAppearanceLightStatusBars(lightBars);
            insetsController.setAppearanceLightNavigationBars(lightBars);
        }

        this.loadHeaderIcon();

        this.selectButton.setOnClickListener(new FilePickerClickListener(this, 1));
        this.cancelButton.setOnClickListener(new FilePickerClickListener(this, 2));
        this.apkMarkCheckBox.setOnCheckedChangeListener(new ApkMarkChangeListener(this, 1));
        this.rightIcon.setOnClickListener(new FilePickerClickListener(this, 3));

        this.rightIcon.setOnLongClickListener(new LongClickListener(1, this));

        this.compactIcon.setOnClickListener(new FilePickerClickListener(this, 4));
        this.sortIcon.setOnClickListener(new FilePickerClickListener(this, 5));
        this.headerIcon.setOnClickListener(new FilePickerClickListener(this, 0));

        // Runs after the views are bound and the layout manager is set, so the adapter attaches to
        // a configured list.
        this.setupFileAdapter();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        boolean autoOpenApkView = prefs.getBoolean("autoOpenApkView", false);

        // The change listener is registered above, so checking the box here runs the same handling
        // as a user tap. `setChecked` calls the listener only if the state actually changes.
        if (autoOpenApkView) {
            this.apkMarkCheckBox.setChecked(true);
        }
    }

    /**
     * Stretches the window to full screen with a fully transparent background, then sets the
     * button label. With storage permission it picks the first folder: `startDir` when it is a
     * directory strictly inside the root, else the root if it exists as a directory, else
     * `defaultDir`.
     */
    @Override
    public void onStart() {
        super.onStart();

        Window window = this.getWindow();
        if (window != null) {
            int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setLayout(matchParent, matchParent);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        String label = this.selectLabel;
        Context context = this.context;
        if (label == null) {
            Resources resources = context.getResources();
            int labelId = R.string.choose_button_label;
            String defaultLabel = resources.getString(labelId);
            this.selectLabel = defaultLabel;
        }
        String buttonLabel = this.selectLabel;
        this.selectButton.setText(buttonLabel);
        if (StoragePermissions.hasStoragePermission(context)) {
            FilePickerConfig config = this.config;
            File startDir = config.startDir;
            // "Inside" is a substring test on absolute paths that excludes the root itself. With
            // root `/storage/emulated/0`, a start of `/storage/emulated/0/Download` qualifies and
            // opens with a parent entry. A start equal to the root falls through to the root
            // branch, which opens without one.
            boolean insideRoot = !startDir.isDirectory() ? false : startDir.equals(config.rootDir) ? false : startDir.getAbsolutePath().contains(config.rootDir.getAbsolutePath()) ? true : false;
            if (insideRoot) {
                File start = config.startDir;
                File target = new File(start.getAbsolutePath());
                this.navigateTo(target, true);
            } else {
                File rootDir = config.rootDir;
                boolean rootExists = rootDir.exists();
                if (rootExists) {
                    rootDir = config.rootDir;
                    boolean rootIsDirectory = rootDir.isDirectory();
                    if (rootIsDirectory) {
                        File root = config.rootDir;
                        File target = new File(root.getAbsolutePath());
                        this.navigateTo(target, false);
                    } else {
                        File defaultDir = config.defaultDir;
                        File target = new File(defaultDir.getAbsolutePath());
                        this.navigateTo(target, false);
                    }
                } else {
                    File defaultDir = config.defaultDir;
                    File target = new File(defaultDir.getAbsolutePath());
                    this.navigateTo(target, false);
                }
            }
            this.fileAdapter.notifyDataSetChanged();

            RecyclerView fileListView = this.fileList;
            // One icon loader is made for each list, each bound to its own `RecyclerView` and
            // given the dialog as its listener.
            ApkIconLoader loader2 = new ApkIconLoader(context, fileListView);
            loader2.listener = this;

            RecyclerView apkListView = this.apkList;
            ApkIconLoader loader3 = new ApkIconLoader(context, apkListView);

            loader3.listener = this;
        }
    }

    /**
     * Each call takes a new generation, which makes any earlier scan stop. A full scan is started
     * only when no usable cache exists; otherwise the cached list is shown at once. The saved
     * signature is then compared with the current one, and a mismatch starts a refresh scan under
     * a newer generation. A missing or unreadable meta file leaves the signature null, which
     * counts as a mismatch.
     */
    public void loadApkList() {
        // Loads APK list from cache or starts a background task if more APKs need to be scanned.
        FilePickerConfig config = this.config;

        boolean ownsConfig = this.ownsConfig;
        if (ownsConfig) {
            this.loadSortPrefs();
        }

        AtomicInteger generation = this.scanGeneration;

        int incrementedInt = generation.incrementAndGet();

        ArrayList cachedApkList = this.loadCachedApkList();

        // `loadCachedApkList` returns null or empty both for a missing cache and for one that
        // cannot serve the current sort, so both lead to a full scan.
        if (cachedApkList == null || cachedApkList.isEmpty()) {
            // No cached list: show the scan status and start a full scan
            this.handler.post(new ScanStatusRunnable(this, 0));

            this.executor.execute(new FileListRunnable(this, incrementedInt, 0));
        } else {
            // show cached APKs immediately
            ArrayList arrayListCopy = new ArrayList(cachedApkList);

            // The cached entries are re-sorted with the current settings, since they may have been
            // saved under a different sort.
            int order = 1;
            if (this.config.sortOrder == 1) {
                order = -1;
            }

            FileComparator comparator = new FileComparator(config, order);
            Collections.sort(arrayListCopy, comparator);

            this.setupApkAdapter(arrayListCopy);

            // With a cached list shown, the progress indicators and header bar are hidden at once,
            // even if a refresh follows.
            this.progressBar.setVisibility(View.GONE);
            this.scanStatusView.setVisibility(View.GONE);
            this.headerBar.setVisibility(View.GONE);

            RecyclerView recyclerView = this.apkList;
            recyclerView.setVisibility(View.VISIBLE);

            this.scrollToFirstItem(recyclerView);

            this.scanState = 1;

            // Check for updates using metadata signature

            // See if meta file exists
            File file = new File(this.context.getCacheDir(), "apk_list_cache_meta.json");

            String cachedSignature = null;

            if (file.exists()) {
                try {
                    BufferedReader bufferedReader = null;
                    FileReader fileReader = null;
                    try {
                        fileReader = new FileReader(file);
                        bufferedReader = new BufferedReader(fileReader);
                        StringBuilder sb = new StringBuilder();

                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line);
                        }
                        // `optString` with a null default returns null when the key is missing,
                        // which then fails the equality check below.
                        JSONObject jsonObject = new JSONObject(sb.toString());
                        cachedSignature = jsonObject.optString("storageSignature", null);
                    } finally {
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                        if (fileReader != null) {
                            fileReader.close();
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            // Compare cached signature with current signature
            boolean isEqual = (cachedSignature != null) && cachedSignature.equals(this.computeStorageSignature());

            if (!isEqual) {
                // The refresh runs under its own, newer generation, so it supersedes whatever was
                // started before.
                int rescanGeneration = generation.incrementAndGet();

                this.handler.post(new ScanStatusRunnable(this, 1));
                this.executor.execute(new FileListRunnable(this, rescanGeneration, 2));
            }
        }
    }

    /**
     * Replaces the APK adapter with one over the given list. The span argument is 4 in compact
     * mode and 3 otherwise.
     */
    public final void setupApkAdapter(ArrayList displayedApkFiles) {
        FilePickerConfig config = this.config;
        Context context = this.getContext();

        int modulo = 3;
        if (this.compactMode) {
            modulo = 4;
        }

        FileAdapter apkAdapter = new FileAdapter(displayedApkFiles, context, config, false, modulo);
        this.apkAdapter = apkAdapter;

        apkAdapter.listener = new SortSelectedListener(this);
        apkAdapter.dialog = this;
        this.apkList.setAdapter(apkAdapter);
    }

    /**
     * Chooses the header image from the background's luminance, computed with the same weights as
     * `contrastColor`. Before scheduling a new runnable it removes any pending one stored in the
     * bar's tag, so repeated calls leave only one queued. If the resource cannot be loaded as an
     * animated vector, `create` returns null and the plain image resource is set instead. Both
     * paths start the animation and queue the runnable after `ANIMATED_ICON_DURATION_MS`.
     */
    public final void loadHeaderIcon() {
        int iconRes;
        Context currentContext = this.getContext();
        int bgColor = com.bumptech.glide.e_2.getBackgroundColor(currentContext);

        double luminance = ((bgColor & 0xFF) * 0.0722 +
                (((bgColor >> 8) & 0xFF) * 0.7152 +
                ((bgColor >> 16) & 0xFF) * 0.2126)) / 255.0;

        if (luminance < 0.5) { // Dark background
            iconRes = this.lightColor;
        } else { // Light background
            iconRes = this.darkColor;
        }

        if (iconRes != 0) {
            Runnable tagRunnable = (Runnable) this.headerBar.getTag(R.id.bar);

            if (tagRunnable != null) {
                this.headerBar.removeCallbacks(tagRunnable);
            }

            androidx.activity.i_2 delayedRunnable = new androidx.activity.i_2(21, this);
            this.headerBar.setTag(R.id.bar, delayedRunnable);

            AnimatedVectorDrawableCompat iconDrawable =
                    AnimatedVectorDrawableCompat.create(this.getContext(), iconRes);

            if (iconDrawable != null) {
                iconDrawable.registerAnimationCallback(new DrawableLoadCallback(this, 1));

                this.headerBar.setImageDrawable(iconDrawable);

                animateHeaderIcon();

                int duration = ANIMATED_ICON_DURATION_MS;

                this.headerBar.postDelayed(delayedRunnable, duration);
            } else {
                this.headerBar.setImageResource(iconRes);

                animateHeaderIcon();

                this.headerBar.postDelayed(delayedRunnable, ANIMATED_ICON_DURATION_MS);
            }
        } else {
            // A resource id of 0 means there is no icon for this background, so the bar is
            // cleared.
            this.headerBar.setImageDrawable(null);
        }
    }

    /**
     * Dialog's own window title is left untouched, because `super.setTitle` is not called. Passing
     * null brings back the directory name.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (title != null) {
            this.customTitle = title.toString();
        } else {
            this.customTitle = null;
        }

        this.updateTitleVisibility();
    }

    /**
     * Without storage permission the dialog is not shown. On API 23 and later,
     * `READ_EXTERNAL_STORAGE` is requested with request code 112, which requires `context` to be
     * an `Activity`. Below API 23, nothing happens. With permission, the select button shows the
     * label plus a count, such as "Choose (3)" for three picks.
     */
    @Override
    public void show() {
        Context context = this.context;
        boolean hasPermission = StoragePermissions.hasStoragePermission(context);

        if (hasPermission) {
            super.show();
            RecyclerView recyclerView = this.fileList;

            this.scrollToFirstItem(recyclerView);

            Button localButton = this.selectButton;

            if (localButton != null) {
                String label = this.selectLabel;
                if (label == null) {
                    int chooseButtonId = R.string.choose_button_label;
                    Resources resources = context.getResources();

                    label = resources.getString(chooseButtonId);
                }

                String concatOp = label;

                HashMap selectedFiles = FileOperations.selectedFiles;
                if (selectedFiles.size() > 0) {
                    String selectedCount = " (" + selectedFiles.size() + ")";
                    concatOp += selectedCount;
                }

                localButton.setText(concatOp);
            } else {
                Log.e("FilePickerDialog", "Button 'select' is not initialized.");
            }
        } else { // Android 6+ permission request
            int sdkInt = Build.VERSION.SDK_INT;

            if (sdkInt >= 23) {
                String[] permission = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

                ((Activity) context).requestPermissions(permission, 112);
            }
        }
    }

    /**
     * Example: a scan started with generation 4 stops once `dismiss` or a newer `loadApkList`
     * raises the counter to 5, or once `shutdownNow` interrupts its thread.
     */
    public boolean isScanCancelled(int n) {
        return n != this.scanGeneration.get() || Thread.currentThread().isInterrupted();
    }

    /**
     * A custom title replaces the folder name. View.INVISIBLE keeps the hidden view's
     * space. Does nothing until both views exist.
     */
    public void updateTitleVisibility() {
        View titleView = this.titleView;
        if (titleView != null) {
            TextView dirNameView = this.dirNameView;
            if (dirNameView != null) {
                boolean titleVisible = titleView.getVisibility() == View.VISIBLE;
                boolean dirNameVisible = dirNameView.getVisibility() == View.VISIBLE;

                if (this.customTitle != null) {
                    if (!titleVisible) {
                        this.titleView.setVisibility(View.VISIBLE);
                    }

                    String customTitle = this.customTitle;

                    this.titleView.setText(customTitle);

                    if (dirNameVisible) {
                        this.dirNameView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (titleVisible) {
                        this.titleView.setVisibility(View.INVISIBLE);
                    }

                    if (!dirNameVisible) {
                        this.dirNameView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Compares absolute path strings, so a different spelling of the same folder counts as not the
     * root.
     */
    public boolean isNotRootDir(File displayPath) {
        return !displayPath.getAbsolutePath().equals(this.config.rootDir.getAbsolutePath());
    }

    /**
     * Starts the header drawable's animation only while the bar is visible (0 is `View.VISIBLE`)
     * and its drawable supports starting, as the animated vector from `loadHeaderIcon` does.
     */
    public void animateHeaderIcon() {
        View headerBarView = this.headerBar;
        if (headerBarView != null) {
            if (headerBarView.getVisibility() == 0) {
                Drawable imageDrawable = this.headerBar.getDrawable();

                // Check if the drawable is an Animatable instance
                if (imageDrawable instanceof Animatable) {
                    Animatable animatableDrawable = (Animatable) imageDrawable;
                    animatableDrawable.start();
                }
            }
        }
    }

    /**
     * The compact toggle is always shown in the APK view. In the folder view it appears only when
     * the listing holds at least one named non-directory entry; parent and separator rows are
     * directories and never count.
     */
    public final void updateCompactIconVisibility() {
        boolean checked = this.apkMarkCheckBox.isChecked();

        if (checked) {
            this.compactIcon.setVisibility(View.VISIBLE);
            return;
        }

        boolean hasNonEmptyFile = false;
        for (Object i : this.files) {
            FileEntry entry = (FileEntry) i;

            if (entry.directory) {
                continue;
            }

            String name = entry.name;
            if (name != null) {
                if (!name.isEmpty()) {
                    hasNonEmptyFile = true;

                    break;
                }
            }
        }

        if (!hasNonEmptyFile) {
            this.compactIcon.setVisibility(View.GONE);
        } else {
            this.compactIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button is enabled exactly when the selection is non-empty, whatever the select or filter
     * mode, and shows the count after the label, for example "Choose (2)". With no selection it
     * shows the bare label.
     */
    public final void updateSelectButton() {
        String selectLabel = this.selectLabel;
        if (selectLabel == null) {
            Context context = this.context;

            Resources resources = context.getResources();
            int labelId = R.string.choose_button_label;

            selectLabel = resources.getString(labelId);
        }

        // Retrieve the currently selected files from the static map
        HashMap selectedFiles = FileOperations.selectedFiles;
        int selectedCount = selectedFiles.size();

        // Enable/disable the button based on selection
        boolean isEnabled = selectedCount > 0;

        Button selectButton = this.selectButton;
        selectButton.setEnabled(isEnabled);

        float alphaValue = isEnabled ? 1.0f : 0.5f;
        selectButton.setAlpha(alphaValue);

        String buttonText;
        if (selectedCount == 0) {
            buttonText = selectLabel;
        } else {
            buttonText = selectLabel + " (" + selectedCount + ")";
        }

        selectButton.setText(buttonText);
    }
}
