package com.bumptech.glide;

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
}
