package io;

import okio.ByteString;

/** Bytes of the standard base64 alphabet. */
public abstract class Base64 {

    public static final byte[] BASE64_MAP;

    static {
        ByteString empty = ByteString.EMPTY;
        // Holds the 64 standard alphabet bytes, where the index is the 6-bit value. For example, 0
        // maps to 'A' and 63 maps to '/'.
        BASE64_MAP = ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").toByteArray();
        // URL-safe alphabet; the result is not kept
        ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
