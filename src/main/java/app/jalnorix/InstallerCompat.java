/*
 * Guards installer and font calls that exist only from API 31. isPackageInstalledFromApk first
 * reads the package name from the APK's file path. If that fails, it copies the source stream into
 * a temporary file and parses the copy. It then asks PackageManager whether that package is
 * installed. Parse and copy failures are swallowed and lead to false.
 */
package app.jalnorix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import apk.ApkSource;
import androidx.core.math.MathUtils;
import streams.StreamUtils;

public abstract class InstallerCompat
{

    public static void disableUserActionRequirement(PackageInstaller.SessionParams sessionParams) {
        // Below API 31 the params are left unchanged, because setRequireUserAction does not exist
        // there.
        if (Build.VERSION.SDK_INT >= 31) {
            sessionParams.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
        }
    }

    public static Typeface createAdjustedTypeface(Configuration config, Typeface base) {
        if (Build.VERSION.SDK_INT >= 31) {
            int fontWeightAdjustment = config.fontWeightAdjustment;
            // Integer.MAX_VALUE marks an undefined adjustment and 0 means none; in both cases, or
            // without a base typeface, null is returned.
            if (fontWeightAdjustment == Integer.MAX_VALUE || fontWeightAdjustment == 0 || base == null) {
                return null;
            }
            int baseWeight = base.getWeight();
            // The sum is clamped to 1..1000, the weight range Typeface.create accepts; e.g. weight
            // 400 plus 300 gives 700, while 900 plus 300 gives 1000.
            return Typeface.create(base, MathUtils.clamp(baseWeight + config.fontWeightAdjustment, 1, 1000), base.isItalic());
        }
        return null;
    }

    /**
     * Checks if the package contained in the provided APK is installed
     * @param context context
     * @param source APK source
     * @return true if installed. Returns false on Android 11 and older
     */
    public static boolean isPackageInstalledFromApk(Context context, ApkSource source) {
        if (Build.VERSION.SDK_INT < 31) {
            return false;
        }
        String packageNameFromFile = null;
        try {
            String currentFilePath = source.getFilePath();
            if (currentFilePath != null) {
                PackageManager pm = context.getPackageManager();
                File apk = new File(currentFilePath);
                String p = null;
                // getPackageArchiveInfo needs a real file, so a directory or missing path leaves
                // the name null and leads to the copy below.
                if (apk.isFile()) {
                    try {
                        PackageInfo packageInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), 0);
                        if (packageInfo != null) p = packageInfo.packageName;
                    } catch (Throwable th) {}
                }
                packageNameFromFile = p;
            }
        } catch (Exception ignored) {
        }
        if (packageNameFromFile == null) {
            // copy the APK to a temporary file and parse that
            File tempApk = AndroidUtils.createTempFile(context, "PackageInstallerUtils.CurrentApk", "apk");
            if (tempApk != null) {
                try (InputStream is = source.openInputStream()) {
                    try (OutputStream out = new FileOutputStream(tempApk)) {
                        StreamUtils.copy(is, out);
                        PackageManager pm = context.getPackageManager();
                        if (tempApk.isFile()) {
                            try {
                                PackageInfo pi = pm.getPackageArchiveInfo(tempApk.getAbsolutePath(), 0);
                                if (pi != null) packageNameFromFile = pi.packageName;
                            } catch (Throwable th) {}
                        }
                    }
                } catch (Exception e) {
                    packageNameFromFile = null;
                } finally {
                    // The temporary copy is deleted whether parsing succeeded or not.
                    tempApk.delete();
                }
            }
        }
        if (packageNameFromFile != null) {
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, so
                // returning normally means it is installed.
                context.getPackageManager().getPackageInfo(packageNameFromFile, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else {
            return false;
        }
    }
}
