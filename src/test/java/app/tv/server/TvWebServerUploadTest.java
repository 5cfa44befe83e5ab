package app.tv.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.f0_2;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import ru.jalvatra.tapk.ui.activities.TvReceiveActivity;

@RunWith(RobolectricTestRunner.class)
public class TvWebServerUploadTest {

    /**
     * "HTTP/1.1 " is nine characters, so characters 9 to 11 are the three-digit code.
     */
    private static String status(String reply) {
        return reply.substring(9, 12);
    }

    @Test
    public void refusedRequestsGetTheirStatusAndLeaveNoFile() throws Exception {
        ActivityController<TvReceiveActivity> controller = Robolectric.buildActivity(TvReceiveActivity.class).setup();
        TvReceiveActivity activity = controller.get();
        TvWebServer server = new TvWebServer(activity, (Inet4Address) InetAddress.getByName("127.0.0.1"), "12345678", new f0_2(6, activity));
        activity.server = server;
        File directory = new File(activity.getCacheDir(), "tv-receive");
        try {
            int port = server.serverSocket.getLocalPort();
            byte[] none = new byte[0];
            // No free space is reported yet: an otherwise good upload is refused.
            assertEquals("507", status(TvHttp.upload(port, "12345678", "a.apk", 1000, none)));
            // 100000 blocks, all of them free, so each later 1000-byte upload passes the space
            // check and fails only for the reason it targets.
            ShadowStatFs.registerStats(directory, 100000, 100000, 100000);

            assertEquals("403", status(TvHttp.upload(port, "87654321", "a.apk", 1000, none)));
            assertEquals("403", status(TvHttp.text(port, "GET /?code=1 HTTP/1.1\r\n\r\n", none)));
            assertEquals("400", status(TvHttp.upload(port, "12345678", "a.zip", 1000, none)));
            assertEquals("400", status(TvHttp.upload(port, "12345678", "..%2Fa.apk", 1000, none)));
            // This request has no Content-Length header at all, which gets 411.
            assertEquals("411", status(TvHttp.text(port, "POST /upload HTTP/1.1\r\nX-Tapk-Code: 12345678\r\nX-Tapk-Filename: a.apk\r\n\r\n", none)));
            assertEquals("413", status(TvHttp.upload(port, "12345678", "a.apkm", 3000000000L, none)));
            // Not a zip: refused after reading, and the partial file is deleted.
            byte[] text = "not a zip".getBytes();
            assertEquals("400", status(TvHttp.upload(port, "12345678", "a.xapk", text.length, text)));
            assertEquals("404", status(TvHttp.text(port, "GET /upload HTTP/1.1\r\n\r\n", none)));
            // A request line with no HTTP version is a bad request.
            assertEquals("400", status(TvHttp.text(port, "GET /\r\n", none)));
            // Answered as soon as the sum passes 16 KiB, so the blank line is never sent.
            assertEquals("431", status(TvHttp.text(port, "GET / HTTP/1.1\r\nX-A: " + "a".repeat(9000) + "\r\nX-B: " + "b".repeat(9000) + "\r\n", none)));

            shadowOf(Looper.getMainLooper()).idle();
            // The empty directory also covers the not-a-zip upload, whose body was written before
            // it was refused.
            assertEquals(0, directory.list().length);
            assertNull(activity.receivedFile);
        } finally {
            // Pausing, stopping and destroying the activity completes its lifecycle whether or not
            // an assertion failed.
            controller.pause().stop().destroy();
        }
    }
}
