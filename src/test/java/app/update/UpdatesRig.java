package app.update;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import app.jalnorix.AppPreferences;
import updateserver.UpdateServer;

/**
 * Shared set-up of the update tests: installed packages, the stand-in update server with its
 * catalogue, and waiting for the app's background work.
 */
public final class UpdatesRig {
    /** Two user apps, of which only com.example.one has a newer version in the catalogue. */
    public static final String CATALOGUE = "{\"packages\":["
            + "{\"package_name\":\"com.example.one\",\"app_label\":\"One\",\"version\":\"2.0\",\"version_code\":20,"
            + "\"href\":\"https://example.org/one.apk\",\"beta\":false,\"mismatch\":false},"
            + "{\"package_name\":\"com.example.one\",\"app_label\":\"One\",\"version\":\"1.5\",\"version_code\":15},"
            + "{\"package_name\":\"com.example.two\",\"app_label\":\"Two\",\"version\":\"1.0\",\"version_code\":10}],"
            + "\"client\":{\"version_code\":7600,\"min_version_code\":7000,\"message\":\"New release\","
            + "\"download_link\":\"https://example.org/tapk.apk\"}}";

    /** CATALOGUE with a newer com.example.two and a third app, com.example.three, to install too. */
    public static final String THREE_UPDATES = CATALOGUE.replace("\"version\":\"1.0\",\"version_code\":10}",
            "\"version\":\"2.0\",\"version_code\":20},{\"package_name\":\"com.example.three\",\"app_label\":\"Three\","
            + "\"version\":\"2.0\",\"version_code\":20}");

    private UpdatesRig() {
    }

    /** Fresh settings with update checks on, the two apps installed and a server answering. */
    public static UpdateServer start(Context context, String catalogue) throws Exception {
        AppPreferences.instance = null;
        AppPreferences.getInstance(context).preferences.edit()
                .putBoolean("show_updates", true).putBoolean("badge", true).commit();
        install(context, "com.example.one", "1.0", 10);
        install(context, "com.example.two", "1.0", 10);
        Path file = Files.createTempFile("catalogue", ".json");
        Files.write(file, catalogue.getBytes(StandardCharsets.UTF_8));
        UpdateServer server = UpdateServer.start(file);
        System.setProperty("tapk.server", server.url());
        return server;
    }

    public static void install(Context context, String packageName, String version, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.setLongVersionCode(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }
}
