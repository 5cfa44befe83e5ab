/*
 * Tests TvReceiveActivity: an APK uploaded over HTTP to a TvWebServer bound to loopback, then the
 * status and install button that follow. Clicking install must start MainActivity with ACTION_VIEW
 * on the received file and finish this screen. The same intent is then fed to MainActivity, which
 * should open the installer tab's sheet on that file. A separate test round-trips a QR bitmap
 * through the ZXing reader.
 */
package ru.jalvatra.tapk.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.f0_2;
import androidx.preference.PreferenceManager;

import app.tv.server.TvHttp;
import app.tv.server.TvWebServer;
import app.ui.dialogs.UpdateDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import ru.jalvatra.tapk.R;

@RunWith(RobolectricTestRunner.class)
// Robolectric has no storage volume for the installer tab to ask about; the settings test's shadow answers.
@Config(shadows = app.settings.SettingsMainTest.SettingsEnvironment.class)
public class TvReceiveActivityTest {
    @Test
    public void receivedPackageOpensTheInstallSheet() throws Exception {
        // The screen starts its own server search on setup; here that search fails and offers
        // retry.
        ActivityController<TvReceiveActivity> controller = Robolectric.buildActivity(TvReceiveActivity.class).setup();
        TvReceiveActivity activity = controller.get();
        // This machine has no private LAN address, so the screen's own search ends in its error.
        assertEquals(activity.getString(R.string.tv_receive_network_unavailable), activity.statusView.getText().toString());
        assertEquals(View.VISIBLE, activity.retryButton.getVisibility());

        // The same server, started for this screen on the loopback address.
        activity.server = new TvWebServer(activity, (Inet4Address) InetAddress.getByName("127.0.0.1"), "12345678", new f0_2(6, activity));
        File directory = new File(activity.getCacheDir(), "tv-receive");
        // Registering stats for the receive folder gives any StatFs query on it 100000 total, free
        // and available blocks to report.
        ShadowStatFs.registerStats(directory, 100000, 100000, 100000);
        try {
            int port = activity.server.serverSocket.getLocalPort();
            // With the right code the page points uploads at /upload.
            assertTrue(TvHttp.text(port, "GET /?code=12345678 HTTP/1.1\r\nHost: tv\r\n\r\n", new byte[0]).contains("/upload"));
            byte[] apk = TvHttp.zip();
            // The file name is sent percent-encoded, and the status below expects it decoded, with
            // %20 turned back into a space.
            String reply = TvHttp.upload(port, "12345678", "My%20App.apk", apk.length, apk);
            assertTrue(reply, reply.startsWith("HTTP/1.1 200 ") && reply.endsWith(activity.getString(R.string.tv_web_sent)));
            // Work posted by the server thread reaches the screen only when the main looper idles.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(activity.getString(R.string.tv_receive_ready, "My App.apk"), activity.statusView.getText().toString());
            assertEquals(View.VISIBLE, activity.installButton.getVisibility());
            // The stored file must hold exactly the uploaded bytes.
            assertArrayEquals(apk, Files.readAllBytes(activity.receivedFile.toPath()));

            activity.installButton.performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(activity.receivedFile.getAbsolutePath(), started.getData().getPath());
            assertTrue(activity.isFinishing());

            // MainActivity gives the file to the installer tab, which opens the install sheet on it.
            // The start-up version check goes to a closed local port instead of the store.
            System.setProperty("tapk.server", "http://127.0.0.1:9");
            // With consent already given, MainActivity hands the file straight on; before consent
            // the start test shows it is only previewed.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("accepted", true).commit();
            Uri file = started.getData();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started).setup();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment installer = main.get().getSupportFragmentManager().findFragmentByTag("installer");
            UpdateDialog sheet = (UpdateDialog) installer.getChildFragmentManager().findFragmentByTag("installerx_dialog");
            assertEquals(file, sheet.requireArguments().getParcelableArrayList("uris").get(0));
            // Only the main activity is torn down here; the receive screen is torn down in
            // finally.
            main.pause().stop().destroy();
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void qrCodeReadsBackAsTheUrl() throws Exception {
        // A typical LAN address with a port and code is encoded, then read back from the pixels to
        // prove it is a valid QR code.
        String url = "http://192.168.1.20:40123/?code=12345678";
        Bitmap qr = TvReceiveActivity.createQrBitmap(url);
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // getPixels yields ARGB ints, which RGBLuminanceSource takes directly; PURE_BARCODE tells
        // the reader the image holds only the code.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(url, new QRCodeReader().decode(image, Map.of(DecodeHintType.PURE_BARCODE, true)).getText());
    }
}
