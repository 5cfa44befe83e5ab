/*
 * Builds display metadata for one recent file, then posts an ItemBindRunnable to the UI thread to
 * show it. Plain apk files are read directly. apks, apkm, xapk and zip files are opened as zips:
 * metadata read from the bundle is preferred, and the base APK is extracted to a temp file only
 * when the bundle has no icon. Zip results are cached under a key from archiveCacheKey. Any other
 * extension, any null read and any exception fall back to v_2.u(item).
 */
package app.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.jalnorix.AndroidUtils;
import app.jalnorix.ApkFileEntry;
import app.installer.ApkMetadataHelper;

public final class MetadataLoader implements Runnable {
    public final InstallerFragment fragment;
    public final Context context;
    public final ApkFileEntry item;
    public final String path;
    public final TextView titleView;
    public final ImageView iconView;
    public final TextView subtitleView;

    public MetadataLoader(InstallerFragment installerFragment, Context context, ApkFileEntry apkFileEntry, String path, TextView titleView, ImageView iconView, TextView subtitleView) {
        this.fragment = installerFragment;
        this.context = context;
        this.item = apkFileEntry;
        this.path = path;
        this.titleView = titleView;
        this.iconView = iconView;
        this.subtitleView = subtitleView;
    }

    @Override
    public final void run() {
        ApkFileEntry item = this.item;
        File file = item.file;
        // Extension checks ignore case, so Game.APK is handled as an APK.
        String extension = AndroidUtils.getFileExtension(file.getName());
        boolean isApk = "apk".equalsIgnoreCase(extension);
        Context context = this.context;
        androidx.emoji2.text.v_2 metadata;
        if (isApk) {
            metadata = ApkMetadataHelper.readArchiveMetadata(context, file, item);
            if (metadata == null) {
                metadata = androidx.emoji2.text.v_2.u(item);
            }
        } else if (!"apks".equalsIgnoreCase(extension) && !"apkm".equalsIgnoreCase(extension) && !"xapk".equalsIgnoreCase(extension)
                && !"zip".equalsIgnoreCase(extension)) {
            metadata = androidx.emoji2.text.v_2.u(item);
        } else {
            // try-with-resources closes the zip on every path, including when a read throws.
            try (ZipFile zipFile = new ZipFile(file)) {
                ZipEntry entry = ApkMetadataHelper.findBaseApkEntry(zipFile);
                // Without a usable base APK entry, only the bundle-level read is tried.
                if (entry == null || entry.isDirectory()) {
                    metadata = ApkMetadataHelper.readBundleMetadata(zipFile, item);
                    if (metadata == null) {
                        metadata = androidx.emoji2.text.v_2.u(item);
                    }
                } else {
                    long size = entry.getSize();
                    // Very large base APKs are not extracted
                    if (size > 100000000L) {
                        metadata = ApkMetadataHelper.readBundleMetadata(zipFile, item);
                        if (metadata == null) {
                            metadata = androidx.emoji2.text.v_2.u(item);
                        }
                    } else {
                        String cacheKey = ApkMetadataHelper.archiveCacheKey(file, entry);
                        // A cache hit ends the work for this file, with no further reads from the
                        // zip.
                        metadata = ApkMetadataHelper.loadCachedMetadata(context, item, cacheKey);
                        if (metadata == null) {
                            androidx.emoji2.text.v_2 bundleMetadata = ApkMetadataHelper.readBundleMetadata(zipFile, item);
                            // Bundle metadata is cached and used directly only when it includes an
                            // icon.
                            if (bundleMetadata != null && (Drawable) bundleMetadata.d != null) {
                                ApkMetadataHelper.saveMetadataCache(context, cacheKey, bundleMetadata);
                                metadata = bundleMetadata;
                            } else {
                                // No icon in the bundle: extract the base APK and read it from there
                                androidx.emoji2.text.v_2 apkMetadata;
                                File tempFile = AndroidUtils.createTempFile(context, "RecentApkMetadataReader.Temp", "apk");
                                // Without a temp file no extraction happens, and the fallback is
                                // used instead.
                                if (tempFile == null) {
                                    apkMetadata = androidx.emoji2.text.v_2.u(item);
                                } else {
                                    try {
                                        ApkMetadataHelper.extractBaseApk(zipFile, entry, size, tempFile);
                                        androidx.emoji2.text.v_2 extracted = ApkMetadataHelper.readArchiveMetadata(context, tempFile, item);
                                        apkMetadata = extracted == null ? androidx.emoji2.text.v_2.u(item) : extracted;
                                    } finally {
                                        // Deleting in finally removes the temp file even when
                                        // extraction or reading throws.
                                        tempFile.delete();
                                    }
                                }
                                if (bundleMetadata != null) {
                                    // When the bundle read succeeded but had no icon, its title
                                    // and subtitle are kept and only the icon comes from the
                                    // extracted APK.
                                    apkMetadata = new androidx.emoji2.text.v_2((String) bundleMetadata.b, (String) bundleMetadata.c, (Drawable) apkMetadata.d, 11,
                                            false);
                                }
                                // The result is cached whether or not extraction produced a real
                                // icon.
                                ApkMetadataHelper.saveMetadataCache(context, cacheKey, apkMetadata);
                                metadata = apkMetadata;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in the zip branch, including failure to open the archive, yields
                // the fallback.
                metadata = androidx.emoji2.text.v_2.u(item);
            }
        }
        Fragment fragment = this.fragment;
        // Posting is skipped once the fragment is no longer added, since requireActivity needs an
        // attached fragment.
        if (fragment.isAdded()) {
            fragment.requireActivity().runOnUiThread(new ItemBindRunnable(this.path, this.titleView, this.iconView, metadata, this.subtitleView));
        }
    }
}
