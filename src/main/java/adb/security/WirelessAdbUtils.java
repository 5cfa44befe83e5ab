/*
 * Static helpers in two groups. The first reads a stored wireless ADB identity: readIdentity
 * parses a binary file with readBlob and decrypts the RSA private key with an AES-GCM key that
 * loadOrCreateKey keeps in the Android keystore. It then parses the X.509 certificate and uses
 * verifyKeyPair to check that key and certificate belong together. The second group adapts
 * TextView behaviour across API levels: action-mode callbacks, baseline and line-height padding,
 * text measurement parameters, layer drawable copying and text appearance.
 */
package adb.security;

import android.graphics.Paint;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.method.PasswordTransformationMethod;
import android.view.ActionMode;
import android.widget.TextView;

import com.bumptech.glide.manager.v_2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import androidx.appcompat.widget.AppCompatTextView;

import textcompat.ActionModeCallbackWrapper;
import textcompat.TextViewApi23;
import textcompat.TextViewApi24;
import textcompat.TextViewApi28;

import textmetrics.TextMetricsParams;

public abstract class WirelessAdbUtils {
    /**
     * After the header come three length-prefixed blobs in order: the GCM IV, the encrypted PKCS#8
     * private key and the certificate bytes. If the keystore entry was lost, loadOrCreateKey
     * returns a new key, and doFinal then fails GCM authentication (AEADBadTagException, a
     * BadPaddingException) rather than yielding wrong bytes.
     */
    public static v_2 readIdentity(File file)
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException,
            CertificateException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
            // File starts with the "WADB" magic followed by format version 1
            if (input.readInt() != 0x57414442 || input.readInt() != 1) {
                throw new IOException("Unsupported Wireless ADB identity format");
            }
            byte[] iv = readBlob(input);
            byte[] encryptedPrivateKey = readBlob(input);
            byte[] certificate = readBlob(input);
            // read() returns -1 only at end of stream, so any byte left after the certificate is
            // rejected.
            if (input.read() != -1) {
                throw new IOException("Trailing Wireless ADB identity data");
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Decrypts with the IV read from the file and a 128-bit authentication tag.
            cipher.init(Cipher.DECRYPT_MODE, loadOrCreateKey(), new GCMParameterSpec(128, iv));
            byte[] privateKeyEncoded = cipher.doFinal(encryptedPrivateKey);
            PrivateKey privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(privateKeyEncoded));
            Certificate publicKey = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certificate));
            // Throws before returning if the certificate does not belong to the decrypted key.
            verifyKeyPair(privateKey, publicKey);
            return new v_2(privateKey, publicKey, false);
        }
    }

    /**
     * Reads a big-endian int length, then exactly that many bytes. A length of zero, a negative
     * length or one above 1 << 20 (1048576) throws before any array is allocated. A stream that
     * ends early makes readFully throw EOFException.
     */
    public static byte[] readBlob(DataInputStream input) throws IOException {
        int length = input.readInt();
        if (length <= 0 || length > 1 << 20) {
            throw new IOException("Invalid Wireless ADB identity blob");
        }
        byte[] result = new byte[length];
        input.readFully(result);
        return result;
    }

    /**
     * Signs 32 random bytes with the private key using SHA256withRSA, then checks the signature
     * with the certificate's public key. initVerify resets the same Signature object, so the
     * challenge must be fed again before verify.
     */
    public static void verifyKeyPair(PrivateKey privateKey, Certificate certificate)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        byte[] challenge = new byte[32];
        new SecureRandom().nextBytes(challenge);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(privateKey);
        signature.update(challenge);
        byte[] signed = signature.sign();
        signature.initVerify(certificate.getPublicKey());
        signature.update(challenge);
        if (!signature.verify(signed)) {
            throw new IOException("Wireless ADB key and certificate do not match");
        }
    }

    public static SecretKey loadOrCreateKey()
            throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore instance must be loaded, here with null, before entries can be read.
        keyStore.load(null);
        Key existing = keyStore.getKey("tapk_wireless_adb_identity_encryption_v1", null);
        // An entry under the alias is reused only when it is a secret key; otherwise a new AES key
        // is generated under the same alias.
        if (existing instanceof SecretKey) {
            return (SecretKey) existing;
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // The key is 256-bit AES limited to GCM without padding. Randomized encryption means
        // anything encrypting with it must use the keystore-chosen IV and keep it, as the identity
        // file does.
        generator.init(new KeyGenParameterSpec.Builder(
                "tapk_wireless_adb_identity_encryption_v1",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setKeySize(256)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .build());
        return generator.generateKey();
    }

    /**
     * Wraps only on API 26 and 27. For other levels, a null callback or one already wrapped, it
     * returns the argument unchanged, so calling it twice never nests wrappers.
     */
    public static ActionMode.Callback wrapActionModeCallback(ActionMode.Callback callback, TextView view) {
        if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT > 27 || callback instanceof ActionModeCallbackWrapper
                || callback == null) {
            return callback;
        }
        return new ActionModeCallbackWrapper(callback, view);
    }

    /**
     * Returns a wrapper's inner callback on API 26 and later, and any other callback as is.
     */
    public static ActionMode.Callback unwrapActionModeCallback(ActionMode.Callback callback) {
        if (callback instanceof ActionModeCallbackWrapper && Build.VERSION.SDK_INT >= 26) {
            return ((ActionModeCallbackWrapper) callback).wrappedCallback;
        }
        return callback;
    }

    /**
     * On API 28 and later the platform handles it. Otherwise top padding places the first baseline
     * at the requested distance, using the font's top (with font padding) or ascent, both
     * negative. For example, height 40 with ascent -30 gives top padding 40 + (-30) = 10. Heights
     * at or below the offset's magnitude leave padding unchanged.
     */
    public static void setFirstBaselineToTop(TextView view, int firstBaselineToTopHeight) {
        androidx.core.util.Preconditions.checkArgumentNonnegative(firstBaselineToTopHeight);
        if (Build.VERSION.SDK_INT >= 28) {
            TextViewApi28.setFirstBaselineToTopHeight(view, firstBaselineToTopHeight);
            return;
        }
        Paint.FontMetricsInt fontMetrics = view.getPaint().getFontMetricsInt();
        int textTopToTopOffset = view.getIncludeFontPadding() ? fontMetrics.top : fontMetrics.ascent;
        if (firstBaselineToTopHeight > Math.abs(textTopToTopOffset)) {
            view.setPadding(view.getPaddingLeft(), firstBaselineToTopHeight + textTopToTopOffset,
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * This counterpart has no API 28 branch. Bottom and descent are positive, so height 20 with
     * descent 8 gives bottom padding 20 - 8 = 12, and heights at or below the offset leave padding
     * unchanged.
     */
    public static void setLastBaselineToBottom(TextView view, int lastBaselineToBottomHeight) {
        androidx.core.util.Preconditions.checkArgumentNonnegative(lastBaselineToBottomHeight);
        Paint.FontMetricsInt fontMetrics = view.getPaint().getFontMetricsInt();
        int textBottomToBottomOffset = view.getIncludeFontPadding() ? fontMetrics.bottom : fontMetrics.descent;
        if (lastBaselineToBottomHeight > Math.abs(textBottomToBottomOffset)) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    lastBaselineToBottomHeight - textBottomToBottomOffset);
        }
    }

    public static void setLineHeight(TextView view, int lineHeight) {
        androidx.core.util.Preconditions.checkArgumentNonnegative(lineHeight);
        // getFontMetricsInt(null) returns the font's natural line spacing. For example, requesting
        // 24 with a natural 19 adds 5 as extra spacing, and a smaller request gives a negative
        // delta that tightens the lines.
        int lineHeightDelta = lineHeight - view.getPaint().getFontMetricsInt(null);
        if (lineHeightDelta != 0) {
            view.setLineSpacing(lineHeightDelta, 1.0f);
        }
    }

    /**
     * On API 28 and later the params come straight from the view. Otherwise they are rebuilt from
     * a copy of the view's paint, its break strategy and hyphenation frequency (read from the view
     * on API 23 and later), and a text direction heuristic.
     */
    public static TextMetricsParams createTextParams(AppCompatTextView view) {
        if (Build.VERSION.SDK_INT >= 28) {
            return new TextMetricsParams(TextViewApi28.getTextMetricsParams(view));
        }
        TextPaint paint = new TextPaint(view.getPaint());
        int breakStrategy;
        int hyphenationFrequency;
        if (Build.VERSION.SDK_INT >= 23) {
            breakStrategy = 1;
            hyphenationFrequency = 1;
        } else {
            breakStrategy = 0;
            hyphenationFrequency = 0;
        }
        TextDirectionHeuristic textDir = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        if (Build.VERSION.SDK_INT >= 23) {
            breakStrategy = TextViewApi23.getBreakStrategy(view);
            hyphenationFrequency = TextViewApi23.getHyphenationFrequency(view);
        }
        // Password fields are always measured left to right.
        if (view.getTransformationMethod() instanceof PasswordTransformationMethod) {
            textDir = TextDirectionHeuristics.LTR;
        } else if (Build.VERSION.SDK_INT >= 28 && (view.getInputType() & 15) == 3) {
            // Phone input: direction follows the locale's digits
            byte firstChar = Character.getDirectionality(
                    TextViewApi28.getDigitStrings(TextViewApi24.getDecimalFormatSymbols(view.getTextLocale()))[0]
                            .codePointAt(0));
            textDir = firstChar == 1 || firstChar == 2 ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;
        } else {
            // The cases follow View's text direction values: 2 any-RTL, 3 LTR, 4 RTL, 5 locale, 6
            // first-strong LTR (the initial value kept), 7 first-strong RTL. For 1, first-strong,
            // and any other value, first-strong RTL is chosen only when the layout direction is 1
            // (RTL).
            boolean defaultIsRtl = view.getLayoutDirection() == 1;
            switch (view.getTextDirection()) {
                case 2:
                    textDir = TextDirectionHeuristics.ANYRTL_LTR;
                    break;
                case 3:
                    textDir = TextDirectionHeuristics.LTR;
                    break;
                case 4:
                    textDir = TextDirectionHeuristics.RTL;
                    break;
                case 5:
                    textDir = TextDirectionHeuristics.LOCALE;
                    break;
                case 6:
                    break;
                case 7:
                    textDir = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    break;
                case 1:
                default:
                    if (defaultIsRtl) {
                        textDir = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    }
                    break;
            }
        }
        return new TextMetricsParams(paint, textDir, breakStrategy, hyphenationFrequency);
    }

    /**
     * Copies gravity, width, height and all six insets of one layer at the same index, so that
     * index must exist in both drawables.
     */
    public static void copyLayerProperties(LayerDrawable layerDrawable, LayerDrawable compatLayerDrawable, int index) {
        compatLayerDrawable.setLayerGravity(index, layerDrawable.getLayerGravity(index));
        compatLayerDrawable.setLayerWidth(index, layerDrawable.getLayerWidth(index));
        compatLayerDrawable.setLayerHeight(index, layerDrawable.getLayerHeight(index));
        compatLayerDrawable.setLayerInsetLeft(index, layerDrawable.getLayerInsetLeft(index));
        compatLayerDrawable.setLayerInsetRight(index, layerDrawable.getLayerInsetRight(index));
        compatLayerDrawable.setLayerInsetTop(index, layerDrawable.getLayerInsetTop(index));
        compatLayerDrawable.setLayerInsetBottom(index, layerDrawable.getLayerInsetBottom(index));
        compatLayerDrawable.setLayerInsetStart(index, layerDrawable.getLayerInsetStart(index));
        compatLayerDrawable.setLayerInsetEnd(index, layerDrawable.getLayerInsetEnd(index));
    }

    public static void setTextAppearanceCompat(TextView view, int resId) {
        // API 23 and later use the single-argument setTextAppearance; older levels need the form
        // that also takes the view's Context.
        if (Build.VERSION.SDK_INT >= 23) {
            view.setTextAppearance(resId);
            return;
        }
        view.setTextAppearance(view.getContext(), resId);
    }
}
