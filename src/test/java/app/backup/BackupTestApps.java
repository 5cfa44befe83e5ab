package app.backup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;

import app.settings.InstallerApks;
import storage.BackupDirectory;

/** Installed test apps whose APKs are made at run time by Debian's aapt (InstallerApks), and a temporary external storage. */
public final class BackupTestApps {
    private BackupTestApps() {
    }

    /** Installs packageName from a base APK and the given splits, made in their own folder of root. */
    public static void install(Context context, File root, String packageName, String... splits) throws Exception {
        File dir = new File(root, packageName);
        dir.mkdirs();
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = "Demo " + packageName;
        app.sourceDir = app.publicSourceDir = InstallerApks.apk(dir, "base.apk", packageName, null, 10).getPath();
        if (splits.length > 0) {
            app.splitSourceDirs = new String[splits.length];
            for (int i = 0; i < splits.length; i++) app.splitSourceDirs[i] = InstallerApks.apk(dir, "split_" + splits[i] + ".apk", packageName, splits[i], 10).getPath();
            app.splitPublicSourceDirs = app.splitSourceDirs;
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.setLongVersionCode(10);
        info.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Points the external storage at root/external, with all-files access and notifications allowed,
     * and sets root/external/TAPK as the backup folder.
     */
    public static File backupFolder(Context context, File root) {
        File external = new File(root, "external");
        File folder = new File(external, "TAPK");
        folder.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        // isExternalStorageManager asks about the first external dir, which Robolectric leaves out
        ShadowEnvironment.addExternalDir("0");
        shadowOf((android.app.Application) context.getApplicationContext()).grantPermissions(
                "android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.POST_NOTIFICATIONS");
        BackupDirectory.get(context).setBackupDirUri(android.net.Uri.fromFile(folder));
        return folder;
    }

    /** Forgets the process-wide backup state that an earlier test's application left. */
    public static void reset() throws Exception {
        // The view-model factory keeps the first test's application for every later AndroidViewModel.
        java.lang.reflect.Field factory = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        for (String name : new String[]{"storage.BackupDirectory", "backup.BackupInfo", "ru.jalvatra.tapk.common.AppDatabase",
                "prefs.SharedPrefsProvider", "app.jalnorix.AppPreferences", "installer.RootlessInstaller"}) {
            java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until condition holds, failing after 20 seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
