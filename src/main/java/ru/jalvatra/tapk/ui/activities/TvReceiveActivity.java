/*
 * Receives a file over the local network. It finds a site-local IPv4 address and starts a
 * TvWebServer bound to it with a random 8-digit code. It then shows the URL, the code and a QR
 * image of the URL. startServer runs in onStart and the server is closed in onStop, so the server
 * exists only between those calls. receivedFile and receivedName survive recreation through the
 * saved-state bundle, and updateButtons shows the install button only while that file still
 * exists. Any failure to find a network or open the server goes through showError, which hides the
 * QR and reveals the retry button.
 */
package ru.jalvatra.tapk.ui.activities;

import app.listeners.ReportActivity;
import app.listeners.TvReceiveClickHandler;
import app.listeners.ViewActionRunnable;
import app.tv.server.TvWebServer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.f0_2;

import com.bumptech.glide.f;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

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

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import ru.jalvatra.tapk.R;

public class TvReceiveActivity extends ReportActivity {
    /**
     * One static instance supplies the access code for every activity instance.
     */
    public static final SecureRandom random = new SecureRandom();
    public MaterialButton installButton;
    public LinearProgressIndicator progressIndicator;
    public ImageView qrView;
    public TextView pinView;
    /**
     * Null until something is received; onCreate restores it only when the saved path still names
     * a regular file.
     */
    public File receivedFile;
    public String receivedName;
    public MaterialButton retryButton;
    public TvWebServer server;
    public TextView statusView;
    public TextView urlView;

    /**
     * Puts the screen into its error state: it blanks the URL and code, hides the QR and progress,
     * shows the given string resource and moves focus to retry.
     */
    public final void showError(int status) {
        this.urlView.setText("");
        this.pinView.setText("");
        this.qrView.setVisibility(View.GONE);
        this.progressIndicator.setVisibility(View.GONE);
        this.statusView.setText(status);
        this.retryButton.setVisibility(View.VISIBLE);
        this.retryButton.requestFocus();
    }

    public final void startServer() {
        // The null check makes repeated calls do nothing while a server exists; onStop clears the
        // field so the next onStart builds a new server with a new code.
        if (this.server == null) {
            InetAddress address = null;
            // Pick the first site-local IPv4 address of an active Wi-Fi or Ethernet interface
            try {
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                if (networkInterfaces != null) {
                    search:
                    for (NetworkInterface networkInterface : Collections.list(networkInterfaces)) {
                        String lowerCase = networkInterface.getName().toLowerCase(Locale.ROOT);
                        if (networkInterface.isUp() && !networkInterface.isLoopback() && (lowerCase.startsWith("wlan") || lowerCase.startsWith("eth") || lowerCase.startsWith("en"))) {
                            for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                                if ((inetAddress instanceof Inet4Address) && inetAddress.isSiteLocalAddress()) {
                                    address = inetAddress;
                                    break search;
                                }
                            }
                        }
                    }
                }
            } catch (Exception unused) {
                // A failure while enumerating interfaces is treated the same as finding no usable
                // address.
                address = null;
            }
            if (address == null) {
                showError(R.string.tv_receive_network_unavailable);
                return;
            }
            // Random 8-digit access code
            String code = String.format(Locale.US, "%08d", Integer.valueOf(random.nextInt(100000000)));
            try {
                f0_2 callback = new f0_2(6, this);
                TvWebServer tvWebServer = new TvWebServer(this, (Inet4Address) address, code, callback);
                this.server = tvWebServer;
                String url = "http://" + address.getHostAddress() + ":" + tvWebServer.serverSocket.getLocalPort() + "/?code=" + code;
                this.urlView.setText(url);
                this.pinView.setText(code);
                this.qrView.setImageBitmap(createQrBitmap(url));
                this.qrView.setVisibility(View.VISIBLE);
                this.retryButton.setVisibility(View.GONE);
                this.progressIndicator.setVisibility(View.GONE);
                // The status switches to waiting only when nothing has been received, so a
                // restored file keeps the ready text set by updateButtons.
                if (this.receivedFile == null) {
                    this.statusView.setText(R.string.tv_receive_waiting);
                }
            } catch (IOException | WriterException unused) {
                // If the constructor succeeded but QR creation threw, the field is already set, so
                // the server is closed and cleared here, letting a later startServer call start
                // over.
                TvWebServer runningServer = this.server;
                if (runningServer != null) {
                    runningServer.close();
                    this.server = null;
                }
                showError(R.string.tv_receive_start_error);
            }
        }
    }

    /**
     * Shows install with a status naming receivedName only if receivedFile is a regular file on
     * disk; otherwise only the button is hidden and the status text is left as it was.
     */
    public final void updateButtons() {
        this.progressIndicator.setVisibility(View.GONE);
        File file = this.receivedFile;
        if (file != null && file.isFile()) {
            this.statusView.setText(getString(R.string.tv_receive_ready, this.receivedName));
            this.installButton.setVisibility(View.VISIBLE);
        } else {
            this.installButton.setVisibility(View.GONE);
        }
    }

    /**
     * Calls f.encodeQrCode with a margin hint of 2 and copies the returned BitMatrix into an ARGB
     * bitmap of the same size, one pixel per cell. WriterException propagates to startServer,
     * which shows the start error.
     */
    public static Bitmap createQrBitmap(String url) throws WriterException {
        EnumMap enumMap = new EnumMap(EncodeHintType.class);
        enumMap.put(EncodeHintType.MARGIN, Integer.valueOf(2));
        BitMatrix matrix = f.encodeQrCode(url, enumMap);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Set cells and clear cells each get one of two fixed ARGB values.
                bitmap.setPixel(x, y, matrix.get(x, y) ? -16777216 : -1);
            }
        }
        return bitmap;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_receive);
        // The screen stays on while waiting for a transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.urlView = (TextView) findViewById(R.id.tv_receive_url);
        this.pinView = (TextView) findViewById(R.id.tv_receive_pin);
        this.statusView = (TextView) findViewById(R.id.tv_receive_status);
        this.qrView = (ImageView) findViewById(R.id.tv_receive_qr);
        this.progressIndicator = (LinearProgressIndicator) findViewById(R.id.tv_receive_progress);
        this.installButton = (MaterialButton) findViewById(R.id.tv_receive_install);
        this.retryButton = (MaterialButton) findViewById(R.id.tv_receive_retry);
        // A saved path is accepted only if it still names a regular file, so a file deleted
        // meanwhile leaves receivedFile null; receivedName is restored either way.
        if (savedInstanceState != null) {
            String string = savedInstanceState.getString("received_file");
            this.receivedName = savedInstanceState.getString("received_name");
            if (string != null) {
                File file = new File(string);
                if (file.isFile()) {
                    this.receivedFile = file;
                }
            }
        }
        // All three buttons share one handler class with a different integer selector: 0 for
        // install, 1 for retry, 2 for exit.
        this.installButton.setOnClickListener(new TvReceiveClickHandler(this, 0));
        this.retryButton.setOnClickListener(new TvReceiveClickHandler(this, 1));
        findViewById(R.id.tv_receive_exit).setOnClickListener(new TvReceiveClickHandler(this, 2));
        // Runs after restoring state so a recreated activity shows the install button immediately.
        updateButtons();
        // Remove cached files older than one day
        File[] cachedFiles = new File(getCacheDir(), "tv-receive").listFiles();
        if (cachedFiles != null) {
            long cutoff = System.currentTimeMillis() - 86400000;
            for (File file2 : cachedFiles) {
                // The restored file is skipped even when it is older than the cutoff, so the
                // install button still has a file behind it.
                if (file2.isFile() && !file2.equals(this.receivedFile) && file2.lastModified() < cutoff) {
                    file2.delete();
                }
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        File file = this.receivedFile;
        // Only the absolute path is saved, and it is re-checked in onCreate; null is stored when
        // nothing was received.
        outState.putString("received_file", file == null ? null : file.getAbsolutePath());
        outState.putString("received_name", this.receivedName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // startServer runs before the focus target is chosen because a failure there makes the
        // retry button visible.
        startServer();
        View view;
        // Focus priority is retry if visible, then install, otherwise exit; the action is posted
        // to the view's queue instead of running at once.
        if (this.retryButton.getVisibility() == 0) {
            view = this.retryButton;
        } else if (this.installButton.getVisibility() == 0) {
            view = this.installButton;
        } else {
            view = findViewById(R.id.tv_receive_exit);
        }
        view.post(new ViewActionRunnable(view, 0));
    }

    @Override
    public final void onStop() {
        // Closing and clearing here pairs with onStart, so returning to the activity produces a
        // fresh server, code and QR image.
        TvWebServer tvWebServer = this.server;
        if (tvWebServer != null) {
            tvWebServer.close();
            this.server = null;
        }
        super.onStop();
    }
}
