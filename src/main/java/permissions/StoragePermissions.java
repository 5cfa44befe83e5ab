package permissions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

/**
 * Storage and install permission checks and requests. On Android 11 and later, reading every
 * storage root takes "all files access"; before that, the runtime storage permission.
 */
public final class StoragePermissions {
    /** Request codes of the last storage and install permission requests. */
    public static int storageRequestCode;
    public static int installerRequestCode;

    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= 30) return Environment.isExternalStorageManager();
        return context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasInstallPermission(Context context) {
        return Build.VERSION.SDK_INT < 26 || context.getPackageManager().canRequestPackageInstalls();
    }

    public static void requestStoragePermission(Fragment fragment) {
        Context context = fragment.requireContext();
        if (Build.VERSION.SDK_INT >= 30) {
            fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())), storageRequestCode);
        } else {
            fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
        }
    }

    public static void requestInstallPermission(Fragment fragment) {
        fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + fragment.requireContext().getPackageName())), installerRequestCode);
    }

    /** True when storage can be read; otherwise asks for it and returns false. */
    public static boolean ensureStoragePermission(Fragment fragment) {
        if (hasStoragePermission(fragment.requireContext())) return true;
        requestStoragePermission(fragment);
        return false;
    }
}
