/*
 * Turns strings into hex digests, Base64 text, and AES or DES ciphertext, using static methods
 * that share no state. urlDigestHex rewrites an image URL before hashing it. decryptWithDigestKey
 * reuses that digest as an AES key and hands Base64-decoded bytes to aesDecrypt. The aes and des
 * pairs each build their cipher the same way for encryption and decryption. The short methods at
 * the end only forward to these under the names callers use.
 */
package com.netease.pris.image;

import android.text.TextUtils;


import com.netease.util.Base64Util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AuthEncoder {
	public AuthEncoder() {
	}

	public static String urlDigestHex(String url) {
		String hex = null;

		// unwrap URLs served through the image proxy before hashing
		if (url.length() > 40 && url.charAt(15) == '.' && ".static.example/img?".equals(url.substring(15, 35))) {
			url = url.substring(39);
		}
		// https URLs are hashed in their http form
		if (url.startsWith("https://")) {
			url = (new StringBuilder("http://")).append(url.substring("https://".length())).toString();
		}

		try {
			MessageDigest messageDigest = MessageDigest.getInstance("");
			byte hash[] = messageDigest.digest(url.getBytes());
			// Signum 1 reads the digest bytes as an unsigned number, so the hex never carries a
			// minus sign, even when the first byte is 0x80 or above.
			hex = (new BigInteger(1, hash)).toString(16);

			while (hex.length() < 32) {
				hex = (new StringBuilder("")).append(hex).toString();
			}
		} catch (NoSuchAlgorithmException e) {
			// An unavailable algorithm leaves hex null, so callers get null instead of an
			// exception.
			e.printStackTrace();
		}

		return hex;
	}

	public static String sha1Hex(String text) {
		String hex = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
			byte hash[] = messageDigest.digest(text.getBytes());
			hex = (new BigInteger(1, hash)).toString(16);

			while (hex.length() < 32) {
				hex = (new StringBuilder("")).append(hex).toString();
			}
		} catch (Exception exception) {
			// Unlike urlDigestHex, any failure here yields "" instead of null.
			hex = "";
		}
		return hex;
	}

	public static String base64Encode(String text) {
		String result = null;
		// Null input gives null; the text becomes bytes in the platform default charset, and
		// base64Decode turns bytes back into text the same way.
		if (text != null) {
			byte encoded[] = Base64Util.encode(text.getBytes());
			result = new String(encoded);
		}
		return result;
	}

	public static String base64Decode(String text) {
		String result = null;
		if (text != null) {
			byte decoded[] = Base64Util.decode(text.getBytes());
			result = new String(decoded);
		}
		return result;
	}

	public static String aesDecrypt(String key, byte data[]) {
		String result = null;
		try {
			byte iv[] = new byte[16];
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			// The key string's bytes are the raw AES key, so it must be 16, 24 or 32 bytes long.
			// Any other length, a wrong key or bad padding throws inside the try, and the method
			// returns null without logging.
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// Mode 2 is Cipher.DECRYPT_MODE; mode 1, used in aesEncrypt and desEncrypt, is
			// Cipher.ENCRYPT_MODE.
			cipher.init(2, keySpec, ivSpec);
			byte plain[] = cipher.doFinal(data);
			result = new String(plain);
		} catch (Exception exception) {
		}
		return result;
	}

	public static String decryptWithDigestKey(String seed, String encoded) {
		// If either argument is null or empty, the method returns null before any hashing.
		if (!TextUtils.isEmpty(seed) && !TextUtils.isEmpty(encoded)) {
			String digest = urlDigestHex(seed);
			// The first 16 hex characters become 16 ASCII bytes, which is an AES-128 key. The seed
			// passes through the same URL rewriting as any other input, so an https seed and its
			// http form give the same key.
			String key = digest.toLowerCase().substring(0, 16);
			byte data[] = Base64Util.decode(encoded);
			return aesDecrypt(key, data);
		} else {
			return null;
		}
	}

	public static byte[] aesEncrypt(String key, String text) {
		byte encrypted[] = null;
		try {
			byte iv[] = new byte[16];
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(1, keySpec, ivSpec);
			// The plaintext is encoded in the platform default charset, and any failure returns
			// null.
			encrypted = cipher.doFinal(text.getBytes());
		} catch (Exception exception) {
		}
		return encrypted;
	}

	public static byte[] desEncrypt(String text, String charsetName, String key) {
		byte encrypted[] = null;
		try {
			// Eight IV bytes match the DES block size; desDecrypt builds the same IV, which it
			// needs to read this output back.
			byte iv[] = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 };
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DES");
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(1, keySpec, ivSpec);
			// An unknown charsetName throws here and, like any cipher failure, is printed and
			// turns into null.
			encrypted = cipher.doFinal(text.getBytes(charsetName));
		} catch (Exception exception) {
			exception.printStackTrace();
			encrypted = null;
		}
		return encrypted;
	}

	public static String desDecrypt(byte[] data, String charsetName, String key) {
		String result = null;
		try {
			byte iv[] = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 };
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DES");
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(2, keySpec, ivSpec);
			byte plain[] = cipher.doFinal(data);
			result = new String(plain);
		} catch (Exception exception) {
			exception.printStackTrace();
			result = null;
		}
		return result;
	}

	// The names the callers use for the methods above.

	public static String encode(String text) {
		// encode, md5Hex, md5 and digest all return urlDigestHex, so their input gets the same
		// proxy and https rewriting before hashing.
		return urlDigestHex(text);
	}

	public static String md5Hex(String text) {
		return urlDigestHex(text);
	}

	public static String md5(String text) {
		return urlDigestHex(text);
	}

	public static String digest(String text) {
		return urlDigestHex(text);
	}

	public static String encodeBase64(String text) {
		return base64Encode(text);
	}

	/**
	 * Unlike the one-argument encode, this takes two Strings and decrypts the second with a key
	 * derived from the first.
	 */
	public static String decode(String seed, String encoded) {
		return decryptWithDigestKey(seed, encoded);
	}

	/**
	 * The two encrypt overloads are told apart by argument count: three arguments (text, charset,
	 * key) pick DES, two (key, text) pick AES with the key first.
	 */
	public static byte[] encrypt(String text, String charsetName, String key) {
		return desEncrypt(text, charsetName, key);
	}

	public static byte[] encrypt(String key, String text) {
		return aesEncrypt(key, text);
	}

	public static String decrypt(byte[] data, String charsetName, String key) {
		return desDecrypt(data, charsetName, key);
	}
}
