/*
 * Builds a short list of recently seen APK-like files by merging a JSON cache on disk with a live
 * recursive scan of the storage roots. The cache is read first, then scan results fill in any
 * paths the cache lacks. Excluded paths are removed, the rest is sorted and capped, and the list
 * is written back to the cache file. The live scan is kept in static fields for 30 seconds and
 * tied to the show-hidden preference, so repeated calls in that window skip the filesystem walk.
 * The class lock guards those fields and the cache-file write.
 */
package app.jalnorix;

import android.content.Context;
import android.icu.text.DateFormat;
import android.icu.text.DisplayContext;
import android.icu.util.TimeZone;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import app.listeners.SortComparator;

import app.filepicker.FilePickerDialog;

import app.text.CharSequenceStreams;

import androidx.preference.PreferenceManager;

import com.google.android.material.datepicker.x_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scans storage roots for APK files using {@link FilePickerDialog#getStorageRoots}.
 */
public abstract class ApkScanner {

    private static final String TAG = "RecentApkCacheReader";
    private static final String CACHE_FILE_NAME = "recent_apk_list_cache.json";
    private static final String CONTEXTUAL_CACHE_FILE_NAME = "apk_list_cache.json";
    private static final String CACHE_FILE_TEMP_SUFFIX = ".tmp";
    /**
     * Cap applied by limitRecent after sorting, so it also bounds how many entries the cache file
     * holds.
     */
    private static final int MAX_RECENT_APKS = 15;
    /**
     * Compared against SystemClock.elapsedRealtime(); a scan made at 100000 ms is reused up to
     * 129999 ms and redone from 130000 ms.
     */
    private static final long RECENT_SCAN_CACHE_MS = 30_000;

    /**
     * Read and written only inside synchronized (ApkScanner.class) in loadRecentApks; holds an
     * unmodifiable list so callers can iterate it outside the lock.
     */
    public static List<ApkFileEntry> cachedRecent;
    public static long cachedTime;
    public static boolean cachedShowHidden;

    /**
     * Loads previously scanned APK file information from internal cache, then adds APK files
     * found by a storage scan, reusing a recent scan when possible.
     *
     * @param excludedLocations Locations to skip inserting into the cache
     * @return a list of sorted APK files
     */
    public static ArrayList<ApkFileEntry> loadRecentApks(Context context, HashSet<String> excludedLocations) {
        boolean showHidden = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("file_picker_show_hidden", false);
        // Cache entries go in first, so for a path found both ways the cached entry, with its
        // stored display name, is the one kept.
        HashMap<String, ApkFileEntry> result = loadCacheMap(context, showHidden);
        List<ApkFileEntry> cachedScan;
        synchronized (ApkScanner.class) {
            long now = SystemClock.elapsedRealtime();
            // Rescan when nothing is stored yet, when the show-hidden setting differs from the
            // stored scan's, or when the reuse window has passed.
            if (cachedRecent == null
                    || cachedShowHidden != showHidden
                    || now - cachedTime >= RECENT_SCAN_CACHE_MS) {
                HashMap<String, ApkFileEntry> scannedMap = new HashMap<>();
                // The scan runs while holding the class lock, so a concurrent caller waits for
                // this result instead of walking storage a second time.
                scanApkFiles(context, scannedMap, showHidden);
                List<ApkFileEntry> scanResult = Collections.unmodifiableList(
                        new ArrayList<>(scannedMap.values()));
                // An interrupted scan can be partial: it is still returned to this caller but not
                // stored, so the next call scans again.
                if (!Thread.currentThread().isInterrupted()) {
                    cachedRecent = scanResult;
                    cachedTime = now;
                    cachedShowHidden = showHidden;
                }
                cachedScan = scanResult;
            } else {
                cachedScan = cachedRecent;
            }
        }
        for (ApkFileEntry entry : cachedScan) {
            result.putIfAbsent(entry.file.getAbsolutePath(), entry);
        }
        // Exclusions are applied after merging, so an excluded path is dropped whether it came
        // from the cache or the scan, and it is left out of the rewritten cache.
        for (String location : excludedLocations) {
            result.remove(location);
        }
        ArrayList<ApkFileEntry> apkInfoList = limitRecent(result);
        File fileCache = new File(context.getCacheDir(), CACHE_FILE_NAME);
        // Writing to a temp file and renaming it means the cache file is replaced only by a fully
        // written one; if the rename fails the temp file is deleted and the old cache stays.
        File tempFileCache = new File(context.getCacheDir(), CACHE_FILE_NAME + CACHE_FILE_TEMP_SUFFIX);
        // Serialises writers, which all share the same temp path.
        synchronized (ApkScanner.class) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (ApkFileEntry apkFile : apkInfoList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("location", apkFile.file.getAbsolutePath());
                jsonObject.put("displayName", apkFile.displayName);
                // Time and size are stored so parseEntry can drop an entry once the file on disk
                // has changed.
                jsonObject.put("time", apkFile.lastModified);
                jsonObject.put("size", apkFile.size);
                jsonArray.put(jsonObject);
            }
            try (FileWriter fileWriter = new FileWriter(tempFileCache)) {
                fileWriter.write(jsonArray.toString());
            }
            if (!tempFileCache.renameTo(fileCache)) {
                tempFileCache.delete();
            }
        } catch (Exception exception) {
            // A failed save is only logged; the computed list is still returned.
            Log.w(TAG, "Unable to save recent APK cache", exception);
            tempFileCache.delete();
        }
        }
        return apkInfoList;
    }

    /**
     * The second cache file is read only when the first yields no usable entries, whether it is
     * missing, empty, unreadable or fully filtered out.
     */
    public static HashMap<String, ApkFileEntry> loadCacheMap(Context context, boolean showHidden) {
        HashMap<String, ApkFileEntry> result = new HashMap<>();
        readCacheFile(new File(context.getCacheDir(), CACHE_FILE_NAME), result, showHidden);
        if (result.isEmpty()) {
            readCacheFile(new File(context.getCacheDir(), CONTEXTUAL_CACHE_FILE_NAME), result, showHidden);
        }
        return result;
    }

    /**
     * Any exception stops parsing but keeps the entries already added; a later duplicate path
     * overwrites an earlier one.
     */
    public static void readCacheFile(File fileCache, HashMap<String, ApkFileEntry> result,
                                     boolean showHidden) {
        if (!fileCache.exists()) return;
        try {
            StringBuilder json = new StringBuilder();
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(fileCache))) {
                for (String line; (line = bufferedReader.readLine()) != null; ) {
                    json.append(line);
                }
            }
            String raw = json.toString().trim();
            // An empty or whitespace-only file counts as no cache and is not logged.
            if (raw.isEmpty()) return;
            JSONArray apkInfoArray = new JSONArray(raw);
            for (int index = 0; index < apkInfoArray.length(); index++) {
                ApkFileEntry apkInfo = parseEntry(apkInfoArray.getJSONObject(index));
                if (apkInfo != null && isVisible(apkInfo.file, showHidden)) {
                    result.put(apkInfo.file.getAbsolutePath(), apkInfo);
                }
            }
        } catch (Exception exception) {
            Log.w(TAG, "Unable to read recent APK cache, ignoring it", exception);
        }
    }

    /**
     * Returns null unless the location has an APK-like name, still names a regular file, and
     * matches that file's current modification time and length; a missing time or size defaults to
     * -1, which fails the comparison.
     */
    public static ApkFileEntry parseEntry(JSONObject jsonObject) {
        String location = jsonObject.optString("location", null);
        if (location == null || location.isEmpty() || !isApkFileName(location)) return null;
        File file = new File(location);
        if (!file.isFile()) return null;
        long cachedTime = jsonObject.optLong("time", -1L);
        long cachedSize = jsonObject.optLong("size", -1L);
        if (cachedTime != file.lastModified() || cachedSize != file.length()) return null;
        String displayName = jsonObject.optString("displayName", null);
        if (displayName == null || displayName.isEmpty()) {
            // Without a display name, falls back to a "filename" key, then to the file's own name.
            displayName = jsonObject.optString("filename", file.getName());
        }
        return new ApkFileEntry(file, displayName, cachedTime, cachedSize);
    }

    /**
     * Walks the file and every ancestor; any component named like a trash folder, compared
     * case-insensitively, hides it even when hidden files are shown. For example, a file under
     * ".Trash-1000" matches ".trash-". The leading-dot test applies only to the file's own name,
     * not its parents.
     */
    public static boolean isVisible(File file, boolean showHidden) {
        for (File current = file; current != null; current = current.getParentFile()) {
            String name = current.getName();
            if (name == null) continue;
            String lowercaseName = name.toLowerCase(Locale.US);
            if (lowercaseName.equals(".trash")
                    || lowercaseName.startsWith(".trash-")
                    || lowercaseName.equals(".trashed")
                    || lowercaseName.startsWith(".trashed-")
                    || lowercaseName.equals("trash")
                    || lowercaseName.equals("recycle bin")
                    || lowercaseName.equals("$recycle.bin")
                    || lowercaseName.equals(".recycle")) {
                return false;
            }
        }
        return showHidden || !file.getName().startsWith(".");
    }

    /**
     * Sorts every merged entry with SortComparator(5) and keeps the first entries up to the cap;
     * 20 entries become 15. The sublist is copied so the result does not reference the larger
     * list.
     */
    public static ArrayList<ApkFileEntry> limitRecent(HashMap<String, ApkFileEntry> result) {
        ArrayList<ApkFileEntry> apkInfoList = new ArrayList<>(result.values());
        Collections.sort(apkInfoList, new SortComparator(5));
        return apkInfoList.size() > MAX_RECENT_APKS
                ? new ArrayList<>(apkInfoList.subList(0, MAX_RECENT_APKS))
                : apkInfoList;
    }

    /**
     * Scans storage roots for APK files, skipping trash folders and, unless shown, hidden files.
     *
     * @param result a map of scanned APK file information
     */
    public static void scanApkFiles(Context context, HashMap<String, ApkFileEntry> result,
                                    boolean showHidden) {
        // Keyed by canonical path, so a directory reached through a link or from two overlapping
        // roots is listed only once; it is shared across all roots.
        Set<String> visitedDirs = new LinkedHashSet<>();
        for (String root : FilePickerDialog.getStorageRoots(context)) {
            if (Thread.currentThread().isInterrupted()) return;
            File rootDir = new File(root);
            if (!rootDir.isDirectory() || !isVisible(rootDir, showHidden)) continue;
            // Directories are taken from the end of the deque, so the walk is depth-first.
            ArrayDeque<File> stack = new ArrayDeque<>();
            stack.add(rootDir);
            // Interruption is checked per root, per directory and per child, and returning early
            // leaves result partial.
            while (!stack.isEmpty() && !Thread.currentThread().isInterrupted()) {
                File dir = stack.removeLast();
                String canonicalPath;
                try {
                    canonicalPath = dir.getCanonicalPath();
                } catch (Exception e) {
                    // If canonicalization fails, the absolute path serves as the visited key
                    // instead.
                    canonicalPath = dir.getAbsolutePath();
                }
                if (!visitedDirs.add(canonicalPath)) continue;
                File[] children;
                try {
                    children = dir.listFiles();
                } catch (SecurityException e) {
                    // Inaccessible directory
                    continue;
                }
                if (children == null) continue;
                for (File child : children) {
                    if (Thread.currentThread().isInterrupted()) return;
                    // Hidden or trash children are skipped here, so their subtrees are never
                    // pushed.
                    if (!isVisible(child, showHidden)) continue;
                    if (child.isDirectory()) {
                        stack.add(child);
                    } else if (child.isFile() && isApkFileName(child.getName())) {
                        // The first entry found for a path wins, and its display name is the plain
                        // file name.
                        result.putIfAbsent(child.getAbsolutePath(), new ApkFileEntry(
                                child, child.getName(), child.lastModified(), child.length()));
                    }
                }
            }
        }
    }

    /**
     * Case-insensitive suffix test that also accepts any ".zip" file; for example "App.APKM"
     * passes.
     */
    public static boolean isApkFileName(String name) {
        String path = name.toLowerCase(Locale.US);
        return path.endsWith(".apk")
                || path.endsWith(".apks")
                || path.endsWith(".apkm")
                || path.endsWith(".xapk")
                || path.endsWith(".zip");
    }

    /**
     * Formats the given UTC time as a localized month and year.
     */
    public static String formatDate(long time) {
        // From Android N, ICU formats the date in UTC with stand-alone capitalization, suited to a
        // label shown on its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale locale = Locale.getDefault();
            // Reads a static reference of the Material date picker; the value is not used
            AtomicReference<?> reference = x_2.a;
            // The "yMMMM" skeleton asks for the year and full month name, arranged in the order
            // the locale uses.
            DateFormat format = DateFormat.getInstanceForSkeleton("yMMMM", locale);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setContext(DisplayContext.CAPITALIZATION_FOR_STANDALONE);
            return format.format(new Date(time));
        }
        // Older releases format through DateUtils instead of ICU.
        return DateUtils.formatDateTime(null, time, 8228);
    }

    public static IntStream codePoints(CharSequence str) {
        return CharSequenceStreams.codePoints(str);
    }

    public static IntStream codePointsAlt(CharSequence str) {
        return CharSequenceStreams.codePointsAlt(str);
    }
}
