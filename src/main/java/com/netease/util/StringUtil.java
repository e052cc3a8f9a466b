package com.netease.util;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * String helpers for request signing and JSON values.
 */
public class StringUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Like isEmpty, but blank strings count as empty too.
     */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * The JSON value as text: null and the JSON literal "null" give "".
     */
    public static String normalize(String s) {
        if (s == null || "null".equals(s)) {
            return "";
        }
        return s;
    }

    /**
     * Percent-encodes s as RFC 3986 requires for OAuth: everything but A-Z a-z 0-9 - . _ ~.
     */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            int c = b & 0xff;
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '.' || c == '_' || c == '~') {
                sb.append((char) c);
            } else {
                sb.append('%').append(Character.toUpperCase(HEX[c >> 4])).append(Character.toUpperCase(HEX[c & 0xf]));
            }
        }
        return sb.toString();
    }

    /**
     * The bytes as lower-case hex digits.
     */
    public static char[] encode(byte[] data) {
        return toHexString(data);
    }

    public static char[] toHexString(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = HEX[(data[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[data[i] & 0xf];
        }
        return out;
    }

    /**
     * Splits s at each occurrence of the delimiter; empty pieces are kept.
     */
    public static Vector<String> split(String s, String delimiter) {
        Vector<String> list = new Vector<String>();
        if (s == null) {
            return list;
        }
        if (delimiter == null || delimiter.length() == 0) {
            list.add(s);
            return list;
        }
        int start = 0;
        int idx;
        while ((idx = s.indexOf(delimiter, start)) >= 0) {
            list.add(s.substring(start, idx));
            start = idx + delimiter.length();
        }
        list.add(s.substring(start));
        return list;
    }
}
