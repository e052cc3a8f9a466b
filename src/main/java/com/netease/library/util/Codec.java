package com.netease.library.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request parameters with AES under the request's 16-character nonce, Base64 encoded.
 */
public class Codec {

    public static String encode(String text, String nonce) throws Exception {
        SecretKeySpec key = new SecretKeySpec(nonce.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
