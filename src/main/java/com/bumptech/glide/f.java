package com.bumptech.glide;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Map;

/**
 * The app's merged helper class: static helpers, and the base of the record-reflection support.
 */
public abstract class f {

    /**
     * QR code of text with one pixel per module plus the margin from hints (a size of 0 asks for
     * the smallest matrix).
     */
    public static BitMatrix o(String text, Map<EncodeHintType, ?> hints) throws WriterException {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
    }

    /**
     * True on a TV or another leanback (D-pad) device, where screens lay out compactly and focus
     * moves by keys.
     */
    public static boolean C(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    private static okhttp3.OkHttpClient httpClient;

    /** The app's one OkHttp client, so that all requests share its connection pool. */
    public static synchronized okhttp3.OkHttpClient v(Context context) {
        if (httpClient == null) {
            httpClient = new okhttp3.OkHttpClient();
        }
        return httpClient;
    }
}
