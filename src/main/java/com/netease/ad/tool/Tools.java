/*
 * Static helpers that share no state. They hash text to hex MD5, which getMD5File also uses as a
 * cache file name. They also take a file extension from a URL, convert dip to pixels, and read a
 * stream fully into bytes.
 */
package com.netease.ad.tool;

import android.app.Activity;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Helpers of the ad SDK: hashes, file extensions, pixels and streams.
 */
public class Tools {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Lower-case hex MD5 of the text, or null.
     */
    public static String getMD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashing the UTF-8 bytes gives the same result whatever the platform's default
            // charset is.
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // OR-ing in 0x100 makes every byte print as three hex digits, and dropping the
                // first digit keeps a leading zero. For example, 0x0a becomes "10a" and then "0a",
                // so the result is always 32 characters.
                sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Cache file name of a url: the MD5 of the url.
     */
    public static String getMD5File(String url) {
        return getMD5(url);
    }

    /**
     * Extension of the url's last path part, without the dot; "" when none.
     */
    public static String getExt(String url) {
        if (url == null) {
            return "";
        }
        // The query is cut off first, so "h/a/b.png?v=1.2" gives "png", not "2".
        int q = url.indexOf('?');
        if (q >= 0) {
            url = url.substring(0, q);
        }
        int slash = url.lastIndexOf('/');
        int dot = url.lastIndexOf('.');
        // The dot must come after the last slash and must not be the last character. "h/d.v2/file"
        // gives "" and "h/b." gives "".
        return dot > slash && dot < url.length() - 1 ? url.substring(dot + 1) : "";
    }

    public static int getPixelByDip(Activity activity, int dip) {
        // The cast truncates the result. 10 dip at density 1.5 gives 15, and 1 dip at density 0.75
        // gives 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                activity.getResources().getDisplayMetrics());
    }

    public static byte[] inputStreamToBytes(InputStream in) {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            int n;
            // Reads until the end of the stream. On an IOException the partial data is dropped and
            // null is returned, and the stream is closed in every case.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
