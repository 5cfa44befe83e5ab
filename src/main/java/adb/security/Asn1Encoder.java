/*
 * Builds DER bytes bottom-up. encodeTlv writes a tag, a definite length and the value.
 * encodeSequence concatenates already-encoded elements and wraps them in a SEQUENCE, and
 * encodeTime picks UTCTime or GeneralizedTime by year. Callers nest these calls, so inner elements
 * must be fully encoded before they are passed in.
 */
package adb.security;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

// Minimal DER encoding helpers used to build the self-signed certificate
public abstract class Asn1Encoder {

    /**
     * Shared zone so times are always formatted in UTC with a trailing Z, whatever the device
     * zone.
     */
    public static final TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");

    // UTCTime for years 1950-2049, GeneralizedTime otherwise
    public static byte[] encodeTime(Date date) {
        Calendar calendar = Calendar.getInstance(UTC_ZONE, Locale.US);
        calendar.setTime(date);
        boolean utcTime = calendar.get(Calendar.YEAR) >= 1950
            && calendar.get(Calendar.YEAR) <= 2049;
        SimpleDateFormat format = new SimpleDateFormat(
            utcTime ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'",
            Locale.US
        );
        // Non-lenient formatting together with UTC keeps the digits exactly as the calendar fields
        // read.
        format.setLenient(false);
        format.setTimeZone(UTC_ZONE);
        // Tag 0x17 is UTCTime with a two-digit year, and 0x18 is GeneralizedTime with a four-digit
        // year.
        return encodeTlv(
            utcTime ? 0x17 : 0x18,
            format.format(date).getBytes(StandardCharsets.US_ASCII)
        );
    }

    public static byte[] encodeSequence(byte[]... values) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Each value must already be a complete TLV; nothing is re-encoded, only concatenated in
        // argument order.
        for (byte[] value : values) {
            output.write(value, 0, value.length);
        }
        return encodeTlv(0x30, output.toByteArray());
    }

    public static byte[] encodeTlv(int tag, byte[] value) {
        // The extra 6 bytes cover the tag plus up to five length octets, so the buffer rarely
        // grows.
        ByteArrayOutputStream output =
            new ByteArrayOutputStream(value.length + 6);
        output.write(tag);
        int length = value.length;
        // Short form: a length below 128 is one octet, e.g. 100 is written as 0x64.
        if (length < 0x80) {
            output.write(length);
        } else {
            // Long form: count of length octets, then the length big-endian
            int octets = 0;
            // Counts the bytes needed for the length, e.g. 300 (0x012C) needs two octets and is
            // written as 0x82 0x01 0x2C.
            for (int mask = length; mask != 0; mask >>>= 8) {
                octets++;
            }
            output.write(0x80 | octets);
            for (int shift = (octets - 1) * 8; shift >= 0; shift -= 8) {
                output.write((length >>> shift) & 0xff);
            }
        }
        output.write(value, 0, value.length);
        return output.toByteArray();
    }

    // AlgorithmIdentifier for SHA-256 with RSA encryption
    public static final byte[] RSA_ALGORITHM_ID = {
        0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86,
        (byte) 0xf7, 0x0d, 0x01, 0x01, 0x0b, 0x05, 0x00
    };
}
