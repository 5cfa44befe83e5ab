package com.bumptech.glide;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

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
    public static BitMatrix encodeQrCode(String text, Map<EncodeHintType, ?> hints) throws WriterException {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
    }

    /**
     * True on a TV or another leanback (D-pad) device, where screens lay out compactly and focus
     * moves by keys.
     */
    public static boolean isTvDevice(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    private static okhttp3.OkHttpClient httpClient;

    /** The app's one OkHttp client, so that all requests share its connection pool. */
    public static synchronized okhttp3.OkHttpClient getHttpClient(Context context) {
        if (httpClient == null) {
            httpClient = new okhttp3.OkHttpClient();
        }
        return httpClient;
    }

    /** Opens a bottom sheet fully, skipping the half-open state, so its button shows at once. */
    public static void expandFully(BottomSheetDialog dialog) {
        dialog.getBehavior().setSkipCollapsed(true);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /** Keeps a sheet's content above the navigation bar by adding its height to the bottom padding. */
    public static void keepAboveNavigationBar(View view) {
        int bottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                    bottom + insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
            return insets;
        });
    }

    /** Record support: whether type is a record class. */
    public abstract boolean B(Class type);

    /** Record support: the names of the record's components, in order. */
    public abstract String[] x(Class type);

    /** Record support: the accessor method of a record component field. */
    public abstract java.lang.reflect.Method r(Class type, java.lang.reflect.Field field);

    /** Record support: the record's canonical constructor. */
    public abstract java.lang.reflect.Constructor s(Class recordClass);
}
