package com.netease.nis.bugrpt.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers of the reporter.
 */
public class CryptoUtils {

    /**
     * A 128-bit AES key, hex encoded, derived from a passphrase.
     */
    public static String deriveKey(String passphrase) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(passphrase.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Encrypts text with the hex key, Base64 encoded.
     */
    public static String encrypt(String hexKey, String text) throws Exception {
        byte[] key = new byte[hexKey.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
