/*
 * Turns one or more URIs into a parse result for the install sheet. readTogether opens each URI as
 * a File through the builder's opener. readFiles sorts the APKs into folders keyed by ConfigKind,
 * with a separate list that keeps first-seen order, and parses the base APK's manifest through
 * PackageManager. It then looks up the installed package and runs every postprocessor over the
 * shared folder state before wrapping it all in a TreeCollector. Any exception while reading
 * becomes a disabled Settings that carries the message.
 */
package app.archive.reader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

import app.archive.apk.MetadataReaderBuilder;
import app.backup.BackgroundTask;
import app.installer.postprocess.Postprocessor;
import app.metadata.InstallMetadata;
import callbacks.Callback;
import filetree.ConfigKind;
import filetree.FileItem;
import filetree.Folder;
import filetree.TreeCollector;
import permissions.PermissionGroup;
import q9.LanguageSource;
import ru.jalvatra.tapk.R;
import splits.AbiSplitInfo;
import splits.DensitySplitInfo;
import splits.LocaleSplitInfo;
import splits.ModuleSplitInfo;
import state.Settings;
import streams.StreamUtils;

/**
 * Reads APK files and .apks/.xapk/.apkm/.zip archives of split APKs for the install sheet: the
 * package's name, label and version from its base APK, and its parts grouped by what they
 * configure.
 */
public final class MetadataReader {
    /**
     * classify matches the text after "config." exactly against this list, so the names use
     * underscores as split names do (split_config.arm64_v8a).
     */
    private static final List<String> ABIS = Arrays.asList("armeabi", "armeabi_v7a", "arm64_v8a", "x86", "x86_64", "mips", "mips64");
    /**
     * DENSITIES and DPIS are parallel arrays: the index found here picks the dpi, e.g. "xxhdpi" is
     * index 5, which gives 480. Both must keep the same length and order.
     */
    private static final List<String> DENSITIES = Arrays.asList("ldpi", "mdpi", "tvdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi");
    private static final int[] DPIS = {120, 160, 213, 240, 320, 480, 640};

    public final Context context;
    public final MetadataReaderBuilder builder;

    public MetadataReader(Context context, MetadataReaderBuilder builder) {
        this.context = context;
        this.builder = builder;
    }

    /** One Settings a URI: enabled with the parts in source, or disabled with the error. */
    public List read(List<Uri> uris, ReadOptions options) {
        ArrayList result = new ArrayList();
        for (Uri uri : uris) result.add(readTogether(Collections.singletonList(uri)));
        return result;
    }

    /** One Settings for all the URIs: several APK files are one app's base and split parts. */
    public Settings readTogether(List<Uri> uris) {
        // Opening, classifying and parsing all happen inside this try; a failure gives zero parts,
        // an empty file list and the message with its exception wrapped in a Callback.
        try {
            ArrayList<File> files = new ArrayList<>();
            for (Uri uri : uris) files.add(builder.opener.open(uri));
            TreeCollector tree = readFiles(files);
            return new Settings(true, tree.collectChildren().size(), files, tree, null);
        } catch (Exception e) {
            return new Settings(false, 0, Collections.emptyList(), null, new Callback(e.getMessage(), e));
        }
    }

    public TreeCollector readFiles(List<File> files) throws Exception {
        ArrayList notices = new ArrayList();
        HashMap<ConfigKind, Folder> folders = new HashMap<>();
        ArrayList<Folder> categories = new ArrayList<>();
        InstallMetadata metadata = null;
        // An empty list throws here, and readTogether turns that into a disabled result.
        File file = files.get(0);
        if (files.size() > 1) {
            // Named as an archive's parts are: base.apk, split_config.arm64_v8a.apk ...
            for (File part : files) {
                // The last four characters are cut off as ".apk" without checking the suffix, so
                // "split_config.en.apk" is classified as "split_config.en".
                LanguageSource kind = classify(part.getName().substring(0, part.getName().length() - 4));
                boolean base = kind.getKind() == ConfigKind.BASE_APK;
                add(folders, categories, new FileItem(kind, null, part.getAbsolutePath(), part.getName(), null, part.length(), base, false));
                // Each part classified as base is parsed, and the last one parsed supplies the
                // metadata.
                if (base) metadata = parse(part);
            }
        } else if (file.getName().toLowerCase(Locale.ROOT).endsWith(".apk")) {
            metadata = parse(file);
            // A lone APK gets ModuleSplitInfo(null, null), the same value that classify returns
            // for "base".
            add(folders, categories, new FileItem(new ModuleSplitInfo(null, null), null, file.getAbsolutePath(), file.getName(), null, file.length(), true, true));
        } else {
            // try-with-resources closes the zip even when parsing an entry throws.
            try (ZipFile zip = new ZipFile(file)) {
                HashMap<String, String> splitIds = splitIds(zip);
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = new File(entry.getName()).getName();
                    if (entry.isDirectory() || !name.toLowerCase(Locale.ROOT).endsWith(".apk")) continue;
                    // splitIds is keyed by the full entry path, so an .xapk manifest id takes
                    // priority; without one, the file name minus ".apk" is classified.
                    String split = splitIds.get(entry.getName());
                    LanguageSource kind = classify(split != null ? split : name.substring(0, name.length() - 4));
                    boolean base = kind.getKind() == ConfigKind.BASE_APK;
                    add(folders, categories, new FileItem(kind, null, entry.getName(), name, null, entry.getSize(), base, false));
                    // The base entry is copied to a temp file first because PackageManager reads
                    // archives only by path.
                    if (base) metadata = parse(zip, entry);
                }
            }
        }
        // Every path that creates a base folder also parses a base APK, so past this check
        // metadata is non-null; input with no base part is rejected with the localized message.
        if (!folders.containsKey(ConfigKind.BASE_APK)) throw new IllegalArgumentException(context.getString(R.string.installer_error_bad_apks));
        PermissionGroup update = null;
        // getPackageInfo throws NameNotFoundException unless the package is installed, so update
        // stays null for a new install.
        try {
            update = new PermissionGroup(context.getPackageManager().getPackageInfo(metadata.packageName, PackageManager.GET_PERMISSIONS), metadata);
        } catch (PackageManager.NameNotFoundException notInstalled) {
        }
        BackgroundTask task = new BackgroundTask(notices, folders, categories);
        // Postprocessors run in the order they were added, and BackgroundTask holds these same
        // list and map objects, so each one sees the changes made by the ones before it.
        for (Postprocessor postprocessor : builder.postprocessors) postprocessor.postprocess(task);
        return new TreeCollector(metadata, categories, notices, update);
    }

    /**
     * A kind's folder is created on first use and titled from installerx_categories by ConfigKind
     * ordinal, so that array needs one entry per ConfigKind in declaration order. The list keeps
     * display order and the map gives lookup by kind.
     */
    private void add(HashMap<ConfigKind, Folder> folders, ArrayList<Folder> categories, FileItem item) {
        ConfigKind kind = item.kind.getKind();
        Folder folder = folders.get(kind);
        if (folder == null) {
            String[] names = context.getResources().getStringArray(R.array.installerx_categories);
            folders.put(kind, folder = new Folder(kind, names[kind.ordinal()], null));
            categories.add(folder);
        }
        folder.addChild(item);
    }

    /** An .xapk names its parts in manifest.json ("split_apks": file and id; the base is "base"). */
    private static HashMap<String, String> splitIds(ZipFile zip) {
        HashMap<String, String> ids = new HashMap<>();
        ZipEntry manifest = zip.getEntry("manifest.json");
        if (manifest == null) return ids;
        try (InputStream in = zip.getInputStream(manifest)) {
            JSONArray splits = new JSONObject(new String(StreamUtils.readAllBytes(in), StandardCharsets.UTF_8)).optJSONArray("split_apks");
            for (int i = 0; splits != null && i < splits.length(); i++) {
                ids.put(splits.getJSONObject(i).getString("file"), splits.getJSONObject(i).getString("id"));
            }
        } catch (Exception unreadable) {
            // The parts are then known by their file names.
        }
        return ids;
    }

    /** base, split_config.arm64_v8a, config.xxhdpi, split_feature, split_feature.config.en ... */
    public static LanguageSource classify(String splitName) {
        String name = splitName.startsWith("split_") ? splitName.substring(6) : splitName;
        if (name.equals("base")) return new ModuleSplitInfo(null, null);
        String module = null;
        int config = name.indexOf("config.");
        if (config < 0) return new ModuleSplitInfo(splitName, name);
        // The character before "config." is taken to be the separating dot and is dropped from the
        // module name.
        if (config > 0) module = name.substring(0, config - 1);
        String value = name.substring(config + 7);
        if (ABIS.contains(value)) return new AbiSplitInfo(splitName, module, value);
        int density = DENSITIES.indexOf(value);
        if (density >= 0) return new DensitySplitInfo(splitName, module, DPIS[density]);
        // Any value that is neither an ABI nor a density is read as a locale; underscores become
        // hyphens, so "pt_BR" parses as the tag "pt-BR".
        return new LocaleSplitInfo(splitName, module, Locale.forLanguageTag(value.replace('_', '-')));
    }

    private InstallMetadata parse(ZipFile zip, ZipEntry entry) throws Exception {
        // The copy lives in the cache dir and is deleted in finally whether parsing succeeds or
        // throws.
        File temp = File.createTempFile("base", ".apk", context.getCacheDir());
        try {
            try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[65536];
                // InputStream.read returns -1 at the end, which stops the loop.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return parse(temp);
        } finally {
            temp.delete();
        }
    }

    private InstallMetadata parse(File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_PERMISSIONS);
        // getPackageArchiveInfo returns null for a file it cannot read as an APK, and that becomes
        // the same bad-apks error.
        if (info == null) throw new IllegalArgumentException(context.getString(R.string.installer_error_bad_apks));
        InstallMetadata metadata = new InstallMetadata();
        metadata.packageName = info.packageName;
        metadata.versionName = info.versionName;
        metadata.versionCode = PermissionGroup.getVersionCode(info);
        metadata.permissions = info.requestedPermissions;
        if (info.applicationInfo != null) {
            // loadLabel and loadIcon find an uninstalled APK's resources through these paths, so
            // they must point at the archive first.
            info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
            metadata.label = String.valueOf(info.applicationInfo.loadLabel(pm));
            metadata.minSdk = info.applicationInfo.minSdkVersion;
            metadata.targetSdk = info.applicationInfo.targetSdkVersion;
            try {
                // The icon file is named per package, so a later read of the same package
                // overwrites it; if saving fails, iconUri stays unset.
                File icon = new File(context.getCacheDir(), "installerx-icon-" + info.packageName + ".png");
                app.jalnorix.AndroidUtils.saveDrawable(info.applicationInfo.loadIcon(pm), icon);
                metadata.iconUri = Uri.fromFile(icon);
            } catch (Exception noIcon) {
                // The header then shows no icon.
            }
        }
        return metadata;
    }
}
