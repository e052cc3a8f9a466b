package com.netease.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored secrets (passwords, log records) with AES under a key bound to the app and the
 * device, so they can only be read back on the same install. Byte results carry a random IV in
 * front of the cipher text; string results are that in Base64. A value that can't be decrypted
 * gives null.
 */
public class PDEEngine {

    private static final int IV_LENGTH = 16;

    private static SecretKeySpec key(Context context) throws Exception {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = context.getPackageName() + ":" + (androidId != null ? androidId : "");
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    public static byte[] PEncrypt(Context context, byte[] data) {
        if (context == null || data == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(context), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data);
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] PDecrypt(Context context, byte[] data) {
        if (context == null || data == null || data.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(context), new IvParameterSpec(data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            return null;
        }
    }

    public static String PEncrypt(Context context, String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] out = PEncrypt(context, text.getBytes("UTF-8"));
            return out != null ? Base64.encodeToString(out, Base64.NO_WRAP) : null;
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String PDecrypt(Context context, String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] out = PDecrypt(context, Base64.decode(text, Base64.DEFAULT));
            return out != null ? new String(out, "UTF-8") : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The device's primary ABI, the folder name native libraries are shipped under.
     */
    public static String getCpuArchName() {
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        }
        return Build.CPU_ABI;
    }
}
