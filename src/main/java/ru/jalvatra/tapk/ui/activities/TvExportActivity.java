/*
 * Runs a backup export and then offers the resulting file for download over the local network.
 * onCreate registers a BackupEventForwarder with the task manager, queues the export and starts
 * BackupService2. Events then reach notifyProgress, which updates the status and, on a result,
 * checks that the result points to an existing local file. startServer then serves that file with
 * a TvWebServer on a site-local IPv4 address behind a random token, showing the URL as text and as
 * a QR code. onDestroy unregisters, cancels an export that produced no file and closes the server.
 */
package ru.jalvatra.tapk.ui.activities;

import app.listeners.ExportClickListener;
import app.listeners.MultiCallback;
import app.listeners.ReportActivity;
import app.listeners.TaskRunnable2;
import app.tv.server.TvWebServer;

import adb.pairing.ConnectionInfo;
import adb.pairing.MediaMetadata;
import adb.pairing.ResolveCompletionListener;
import adb.pairing.StateObserver;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import backup.BackupEventForwarder;

import com.bumptech.glide.f;
import com.google.android.material.button.MaterialButton;

import config.BackupConfig;

import backup.BackupInfo;

import java.util.concurrent.ConcurrentHashMap;

import tasks.BackupTaskManager;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import util.StorageModeResolver;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.Locale;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.backup2.impl.BackupService2;

public class TvExportActivity extends ReportActivity implements StateObserver {

    /**
     * One shared static generator used for all download tokens.
     */
    public static final SecureRandom secureRandom = new SecureRandom();

    /**
     * Returns 32 lowercase hex characters from 16 random bytes. %02x prints a byte as unsigned, so
     * byte -1 becomes "ff" and byte 10 becomes "0a".
     */
    public static String generateToken() {
        byte[] bytes = new byte[16];
        secureRandom.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(32);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b));
        }
        return sb.toString();
    }

    public TvWebServer server;

    public MaterialButton retryButton;
    public String exportId;
    public BackupTaskManager exportService;
    public File exportFile;
    public TextView urlText;
    public TextView statusText;
    public ImageView qrView;
    public MaterialButton shareButton;
    /**
     * Set once a result file is accepted. After that, a further result event shows the error text,
     * and onDestroy no longer cancels the task.
     */
    public boolean fileSelected;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_export);
        // Keeps the display on while the user waits for the export or the download.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        urlText = findViewById(R.id.tv_export_url);
        statusText = findViewById(R.id.tv_export_status);
        qrView = findViewById(R.id.tv_export_qr);
        shareButton = findViewById(R.id.tv_export_share);
        retryButton = findViewById(R.id.tv_export_retry);

        shareButton.setOnClickListener(new ExportClickListener(this, 0));
        retryButton.setOnClickListener(new ExportClickListener(this, 1));
        findViewById(R.id.tv_export_exit).setOnClickListener(new ExportClickListener(this, 2));

        BackupConfig config = getIntent().getParcelableExtra("config");
        // Without a config there is nothing to export, so the screen closes before registering
        // anything, and onDestroy then finds exportService null.
        if (config == null) {
            finish();
            return;
        }

        exportService = BackupInfo.getInstance(this).core.taskManager;
        Handler handler = new Handler(Looper.getMainLooper());
        // The forwarder gets this activity as observer and a main-looper handler. It is stored in
        // the task manager's map under this activity, so onDestroy can remove it.
        BackupEventForwarder forwarder = new BackupEventForwarder();
        forwarder.observer = this;
        forwarder.handler = handler;
        ((ConcurrentHashMap) exportService.a).put(this, forwarder);

        // The returned id filters events in notifyProgress and is used for cancellation in
        // onDestroy.
        exportId = exportService.addTask(config);
        exportService.processQueue();
        BackupService2.start(this, exportId);
    }

    public final void startServer() {
        // Has no effect while a server is running or before a file is set, so repeated calls do
        // not open extra servers.
        if (server != null || exportFile == null) return;

        Inet4Address localAddress = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                // Takes the first interface that is up, is not loopback, has a lowercased name
                // starting with wlan, eth or en, and carries a site-local IPv4 address such as
                // 192.168.x.x or 10.x.x.x. IPv6 and public addresses are skipped.
                for (NetworkInterface iface : Collections.list(interfaces)) {
                    String name = iface.getName().toLowerCase(Locale.ROOT);
                    if (!iface.isUp() || iface.isLoopback()) continue;
                    if (!name.startsWith("wlan") && !name.startsWith("eth") && !name.startsWith("en")) continue;
                    for (InetAddress addr : Collections.list(iface.getInetAddresses())) {
                        if (addr instanceof Inet4Address && addr.isSiteLocalAddress()) {
                            localAddress = (Inet4Address) addr;
                            break;
                        }
                    }
                    if (localAddress != null) break;
                }
            }
        } catch (Exception ignored) {
        }

        // No usable address means no URL can be shown, so the error and the Retry button appear
        // instead.
        if (localAddress == null) {
            showServerError();
            return;
        }

        try {
            String token = generateToken();
            // The same token is given to the server and placed in the URL.
            server = new TvWebServer(this, localAddress, token, exportFile, new MultiCallback(2, this));
            String url = String.format(Locale.US, "http://%s:%d/?token=%s",
                    localAddress.getHostAddress(), server.serverSocket.getLocalPort(), token);
            urlText.setText(url);
            qrView.setImageBitmap(createQrBitmap(url));
            qrView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            statusText.setText(R.string.tv_export_ready);
        } catch (IOException | WriterException e) {
            // A failure after construction closes the new server and resets the field, so Retry
            // can call startServer again.
            if (server != null) {
                server.close();
                server = null;
            }
            showServerError();
        }
    }

    /**
     * Called when the download server's socket fails: the dead server is dropped so Retry can
     * start a new one.
     */
    public final void refreshUi() {
        server = null;
        showServerError();
    }

    /**
     * Clears the URL and QR code and moves focus to Retry, so a D-pad user lands on it.
     */
    public final void showServerError() {
        urlText.setText("");
        qrView.setVisibility(View.GONE);
        statusText.setText(R.string.tv_export_server_error);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.requestFocus();
    }

    /**
     * Returns false when no app handles ACTION_SEND for this type or the chooser fails to start.
     * The clip data carries the URI so that FLAG_GRANT_READ_URI_PERMISSION applies to it.
     */
    public final boolean shareFile(Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(type)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setClipData(ClipData.newRawUri("export", uri));
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.tv_export_share)));
                return true;
            } catch (ActivityNotFoundException ignored) {
            }
        }
        return false;
    }

    public static Bitmap createQrBitmap(String text) throws WriterException {
        EnumMap<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // A margin of 2 leaves a two-module quiet zone around the code.
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix matrix = f.encodeQrCode(text, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // One pixel per matrix cell: set cells become black and the rest white.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Override
    public final void notifyProgress(ResolveCompletionListener event) {
        // Events for other tasks are ignored; event.manager holds the task id compared here.
        if (!((String) event.manager).equals(exportId)) return;

        // Case 2 shows progress, cases 3 and 5 show the error text, and case 4 handles the
        // finished file; any other ordinal leaves the screen as it is.
        switch (StorageModeResolver.ordinalOf(event.requestId)) {
            case 2: {
                // Here timeoutMs carries the amount done and startElapsed the total; a total of 0
                // or less shows the preparing text.
                long done = event.timeoutMs;
                long total = event.startElapsed;
                if (total <= 0) {
                    statusText.setText(R.string.tv_export_preparing);
                } else {
                    // Example: done 50 and total 200 give 25. min caps the value at 100 if done
                    // exceeds total, and the math is in long, so large sizes do not overflow.
                    int percent = (int) Math.min(100L, done * 100L / total);
                    statusText.setText(getString(R.string.tv_export_in_progress, percent));
                }
                break;
            }
            case 3:
            case 5:
                statusText.setText(R.string.tv_export_error);
                break;
            case 4: {
                MediaMetadata result = (MediaMetadata) event.key;
                if (fileSelected || result == null) {
                    statusText.setText(R.string.tv_export_error);
                    return;
                }
                // The saved location is the "uri" query parameter of the result's icon URI. It
                // must be a file: URI whose path names an existing regular file; otherwise the
                // error text is shown and no server starts.
                String uriString = result.getIconUri().getQueryParameter("uri");
                Uri savedUri = uriString == null ? null : Uri.parse(uriString);
                if (savedUri == null || !"file".equals(savedUri.getScheme()) || savedUri.getPath() == null) {
                    statusText.setText(R.string.tv_export_error);
                    return;
                }
                File file = new File(savedUri.getPath());
                if (!file.isFile()) {
                    statusText.setText(R.string.tv_export_error);
                    return;
                }
                fileSelected = true;
                // exportFile must be set before startServer, which returns early while it is null.
                exportFile = file;
                shareButton.setVisibility(View.VISIBLE);
                shareButton.requestFocus();
                startServer();
                break;
            }
        }
    }

    /**
     * State changes are not used by this screen.
     */
    @Override
    public final void notifyStateChanged(ConnectionInfo state) {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this request code with a returned URI, and only while the export file still
        // exists.
        if (requestCode != 21584 || resultCode != RESULT_OK || data == null
                || data.getData() == null || exportFile == null || !exportFile.isFile()) {
            return;
        }
        Uri destination = data.getData();
        statusText.setText(R.string.tv_export_saving);
        // The copy runs on a separate thread named "TvExportSave", so file I/O stays off the main
        // thread.
        new Thread(new TaskRunnable2(this, 2, destination), "TvExportSave").start();
    }

    @Override
    public final void onDestroy() {
        // Unregisters first, so no further events reach this activity.
        if (exportService != null) {
            ((ConcurrentHashMap) exportService.a).remove(this);
        }
        // An export that never produced a file is cancelled; a finished one is left as it is.
        if (!fileSelected && exportId != null && exportService != null) {
            exportService.cancelTask(exportId);
        }
        if (server != null) {
            server.close();
            server = null;
        }
        super.onDestroy();
    }
}
