/*
 * Tests TvExportActivity with the television qualifier: a fake installed app is backed up from the
 * backup sheet of BackupManageAppActivity, and the result lands as an xapk in the backup folder.
 * That file is then served over HTTP, saved through a document picker, and shared through a
 * chooser. exportIntent drives the manage screen and returns the intent it starts, which the tests
 * then use to launch the export screen. Because the machine has no private LAN address, each test
 * binds its own TvWebServer to loopback and stores it in the activity's server field. Every test
 * tears the activity down in finally.
 */
package ru.jalvatra.tapk.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.backup.BackupTestApps;
import app.listeners.MultiCallback;
import app.tv.server.TvHttp;
import app.tv.server.TvWebServer;

import config.BackupConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.jalvatra.tapk.R;

/**
 * The television qualifier matters to exportIntent: on a TV the backup sheet's OK starts the
 * export screen instead of backing up in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvExportActivityTest {

    @Test
    public void exportedAppIsDownloadedAndShared() throws Exception {
        // reset clears the helper's shared state, so apps or folders from an earlier test do not
        // leak in.
        BackupTestApps.reset();
        Context context = RuntimeEnvironment.getApplication();
        File root = Files.createTempDirectory("tv").toFile();
        // The folder returned here is where the exported file must land, as checked once the
        // export ends.
        File folder = BackupTestApps.backupFolder(context, root);
        BackupTestApps.install(context, root, "com.example.tv");

        Intent intent = exportIntent(context);
        // The sheet passes its choices as a BackupConfig extra; the sheet's default leads to the
        // xapk format.
        assertEquals("xapk", ((BackupConfig) intent.getParcelableExtra("config")).format);
        ActivityController<TvExportActivity> controller = Robolectric.buildActivity(TvExportActivity.class, intent).setup();
        TvExportActivity activity = controller.get();
        try {
            // The export runs on the task manager's thread and reports through the main looper.
            BackupTestApps.await(() -> activity.exportFile != null);
            assertEquals(folder, activity.exportFile.getParentFile());
            assertEquals(View.VISIBLE, activity.shareButton.getVisibility());
            // No private LAN address here: the screen's own search ends in its error.
            assertEquals(activity.getString(R.string.tv_export_server_error), activity.statusText.getText().toString());

            // A fresh token and a loopback address stand in for the address the screen failed to
            // find; the server goes into activity.server, the field the screen itself keeps its
            // server in.
            String token = TvExportActivity.generateToken();
            activity.server = new TvWebServer(activity, (Inet4Address) InetAddress.getByName("127.0.0.1"), token,
                    activity.exportFile, new MultiCallback(2, activity));
            // The server socket is already bound when the constructor returns, so its local port
            // can be read at once.
            int port = activity.server.serverSocket.getLocalPort();
            // With the right token the index page links to /download carrying that same token.
            assertTrue(TvHttp.text(port, "GET /?token=" + token + " HTTP/1.1\r\n\r\n", new byte[0])
                    .contains("href=\"/download?token=" + token + "\""));
            // The file body sits at the end of the reply; for a 1000-byte file the last 1000 bytes
            // must match it, and the headers before them must include "Content-Length: 1000\r\n".
            byte[] reply = TvHttp.exchange(port, "GET /download?token=" + token + " HTTP/1.1\r\n\r\n", new byte[0]);
            byte[] file = Files.readAllBytes(activity.exportFile.toPath());
            assertArrayEquals(file, Arrays.copyOfRange(reply, reply.length - file.length, reply.length));
            assertTrue(new String(reply, 0, reply.length - file.length).contains("Content-Length: " + file.length + "\r\n"));
            // Swapping the token's first character for x must give 404, so a near miss is refused
            // as well as a missing token.
            assertTrue(TvHttp.text(port, "GET /download?token=x" + token.substring(1) + " HTTP/1.1\r\n\r\n", new byte[0])
                    .startsWith("HTTP/1.1 404 "));

            // With no app to share with, Share falls back to saving a copy where the user picks.
            ComponentName saver = new ComponentName("com.example.files", "com.example.files.Save");
            // A single activity that accepts ACTION_CREATE_DOCUMENT for an openable octet-stream
            // gives the save fallback something to resolve to.
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(saver);
            IntentFilter create = new IntentFilter(Intent.ACTION_CREATE_DOCUMENT);
            create.addCategory(Intent.CATEGORY_DEFAULT);
            create.addCategory(Intent.CATEGORY_OPENABLE);
            create.addDataType("application/octet-stream");
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(saver, create);
            activity.shareButton.performClick();
            // The started intent is handed back with RESULT_OK and a content uri;
            // registerOutputStream makes writes to that uri land in the byte buffer.
            Intent save = shadowOf(activity).getNextStartedActivityForResult().intent;
            Uri document = Uri.parse("content://com.example.files/copy.xapk");
            ByteArrayOutputStream copy = new ByteArrayOutputStream();
            shadowOf(context.getContentResolver()).registerOutputStream(document, copy);
            shadowOf(activity).receiveResult(save, Activity.RESULT_OK, new Intent().setData(document));
            // The copy finishes asynchronously, so the test waits for the saved status before
            // comparing bytes.
            BackupTestApps.await(() -> activity.getString(R.string.tv_export_saved).equals(activity.statusText.getText().toString()));
            assertArrayEquals(file, copy.toByteArray());

            // Share hands the file out through the FileProvider.
            ComponentName receiver = new ComponentName("com.example.share", "com.example.share.Send");
            // Once an ACTION_SEND receiver for application/zip exists, Share takes the chooser
            // path instead of the save fallback.
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(receiver);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("application/zip");
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(receiver, filter);
            activity.shareButton.performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The shared uri is inside the chooser's wrapped intent, not on the chooser itself.
            Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("ru.jalvatra.tapk.fileprovider", shared.getAuthority());
        } finally {
            // Teardown runs even when an assertion fails, so the activity is paused, stopped and
            // destroyed in every case.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void exportServerKeepsServingAfterDroppedConnection() throws Exception {
        BackupTestApps.reset();
        Context context = RuntimeEnvironment.getApplication();
        File root = Files.createTempDirectory("tv").toFile();
        BackupTestApps.backupFolder(context, root);
        BackupTestApps.install(context, root, "com.example.tv");
        ActivityController<TvExportActivity> controller = Robolectric.buildActivity(TvExportActivity.class, exportIntent(context)).setup();
        TvExportActivity activity = controller.get();
        try {
            BackupTestApps.await(() -> activity.exportFile != null);
            String token = TvExportActivity.generateToken();
            TvWebServer server = new TvWebServer(activity, (Inet4Address) InetAddress.getByName("127.0.0.1"), token,
                    activity.exportFile, new MultiCallback(2, activity));
            activity.server = server;
            int port = server.serverSocket.getLocalPort();

            // A client that drops mid-request: the linger of 0 makes the close a reset, so the
            // server's read of the request line fails with "Connection reset".
            try (Socket dropped = new Socket("127.0.0.1", port)) {
                dropped.setSoLinger(true, 0);
                // The request line is cut short with no line ending, so the server is still
                // reading it when the reset arrives.
                dropped.getOutputStream().write("GET /?token=".getBytes(StandardCharsets.US_ASCII));
            }
            // The next well-formed request on the same port must still get 200.
            assertTrue(TvHttp.text(port, "GET /?token=" + token + " HTTP/1.1\r\n\r\n", new byte[0]).startsWith("HTTP/1.1 200 "));
            // A failed server would have been dropped from the screen.
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(server, activity.server);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** On a TV the backup sheet's OK opens the export screen instead of backing up in place. */
    private static Intent exportIntent(Context context) throws Exception {
        // The manage screen loads asynchronously, so each step waits: first for the backup button,
        // then for the sheet's view inside the first fragment's child fragment manager, before OK
        // is clicked.
        BackupManageAppActivity manage = Robolectric.buildActivity(BackupManageAppActivity.class,
                new Intent(context, BackupManageAppActivity.class).putExtra("pkg", "com.example.tv")).setup().get();
        BackupTestApps.await(() -> manage.findViewById(R.id.button_backup_app_details_backup) != null);
        manage.findViewById(R.id.button_backup_app_details_backup).performClick();
        FragmentManager sheets = manage.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
        BackupTestApps.await(() -> !sheets.getFragments().isEmpty() && sheets.getFragments().get(0).getView() != null);
        sheets.getFragments().get(0).requireView().findViewById(R.id.button_backup_dialog_ok).performClick();
        // The intent that OK started is the one the export screen is launched with.
        return shadowOf(manage).getNextStartedActivity();
    }
}
