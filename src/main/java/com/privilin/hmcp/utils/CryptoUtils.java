package com.privilin.hmcp.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the request parts sent to the access server.
 */
public class CryptoUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * AES/ECB/PKCS5 of the UTF-8 text, in Base64. A key of 16, 24 or 32 bytes is used as it is,
     * any other key through its MD5. Returns null when the text or key is null or encryption
     * fails.
     */
    public static String aesEncrypt(String text, String key) {
        if (text == null || key == null) {
            return null;
        }
        try {
            byte[] k = key.getBytes("UTF-8");
            if (k.length != 16 && k.length != 24 && k.length != 32) {
                k = MessageDigest.getInstance("MD5").digest(k);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            HmcpLogUtil.error("CryptoUtils", "aesEncrypt failed: " + e);
            return null;
        }
    }
}
