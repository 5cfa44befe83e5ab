/*
 * Builds real APK files for the installer tests by writing a minimal manifest and running aapt
 * against the framework resources at a fixed path. It also zips such APKs into .apks archives. apk
 * writes each manifest into its own "<fileName>.d" directory beside the output. apks calls apk
 * once for base.apk and once for each split, all at version code 7.
 */
package app.settings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Small APKs made at run time by Debian's aapt from a bare manifest, and split archives of them. */
public final class InstallerApks {
    /**
     * The version name is "1." followed by the code, so code 3 gives 1.3 and 7 gives 1.7; a null
     * split leaves out the split attribute, which makes a base APK. aapt must be on the PATH, and
     * a non-zero exit throws IllegalStateException.
     */
    public static File apk(File dir, String fileName, String packageName, String split, int versionCode) throws Exception {
        // aapt reads a manifest only under its own name.
        File manifest = new File(new File(dir, fileName + ".d"), "AndroidManifest.xml");
        manifest.getParentFile().mkdirs();
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\"" + (split == null ? "" : " split=\"" + split + "\"") + " android:versionCode=\"" + versionCode
                + "\" android:versionName=\"1." + versionCode + "\"><application android:label=\"Demo App\" android:hasCode=\"false\"/></manifest>").getBytes());
        File apk = new File(dir, fileName);
        // -f overwrites an existing output, -M names the manifest, -I links against the framework
        // resources and -F names the output; inheritIO sends aapt's messages to the test console.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
        return apk;
    }

    /** An .apks archive: base.apk and the named config splits of packageName. */
    static File apks(File dir, String fileName, String packageName, String... splits) throws Exception {
        File archive = new File(dir, fileName);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            put(zip, "base.apk", apk(dir, "base.apk", packageName, null, 7));
            // Each split is built as <split>.apk in dir and stored in the archive as
            // split_<split>.apk, next to base.apk.
            for (String split : splits) put(zip, "split_" + split + ".apk", apk(dir, split + ".apk", packageName, split, 7));
        }
        return archive;
    }

    private static void put(ZipOutputStream zip, String name, File file) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        // Reads the whole APK into memory before writing it as the entry.
        zip.write(Files.readAllBytes(file.toPath()));
        zip.closeEntry();
    }
}
