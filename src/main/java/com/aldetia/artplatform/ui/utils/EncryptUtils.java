/*
 * Wraps JDK digests and ciphers with UTF-8 text on both ends: MD5 and HMAC-SHA256 give lower-case
 * hex, while encrypt and decrypt go through the private aes helper. Tools uses md5 output both for
 * the signature and, cut to 16 characters, as the per-request AES key, so the digest and cipher
 * halves work together. Checked crypto exceptions are rethrown unchecked as IllegalStateException.
 */
package com.aldetia.artplatform.ui.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests and AES-128/ECB/PKCS5 text encryption; ciphertext is standard Base64 without line breaks.
 */
public class EncryptUtils {

    public static String md5(String text) {
        try {
            // The result is always 32 hex characters, because the digest is 16 bytes.
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String key, String text) {
        return Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String key, String cipherText) {
        // trim drops whitespace around the reply body, and DEFAULT decoding also tolerates line
        // breaks inside it.
        return new String(aes(Cipher.DECRYPT_MODE, key, Base64.decode(cipherText.trim(), Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    /** Decrypts the data field of a live-server reply, keyed with URLUtils.AES_KEY. */
    public static String liveDecrypt(String data) {
        return decrypt(URLUtils.AES_KEY, data);
    }

    /** Lower-case hex HMAC-SHA256 of the exact JSON body. */
    public static String signParams(String json, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // Signs the exact UTF-8 bytes given, so any change in JSON spacing or key order yields
            // a different signature.
            return hex(mac.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encodeToString(String text) {
        // Plain Base64 of the text; no key is involved.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90, so the Base64 text holds a lossy re-encoded copy rather than the
        // bitmap's pixels.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static byte[] aes(int mode, String key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes are used as the raw AES key and must number 16, 24 or 32. A
            // 16-character hex string from md5 gives AES-128; any other length fails in init and
            // is rethrown as IllegalStateException.
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // A byte formatted with %02x is treated as unsigned, so -1 becomes "ff" and 10 becomes
            // "0a".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
