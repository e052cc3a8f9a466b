package com.netease.util;

import android.content.Context;
import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Pinyin forms of titles and names, for sorting and keyword search.
 */
public class TextMatcher {

    private static TextMatcher instance;
    private Transliterator transliterator;

    public static synchronized TextMatcher getInstance() {
        if (instance == null) {
            instance = new TextMatcher();
        }
        return instance;
    }

    private synchronized Transliterator transliterator() {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return transliterator;
    }

    /**
     * The text with Chinese characters spelled in pinyin, syllables separated by spaces, lower
     * case. Null gives "".
     */
    public String getPinyin(Context context, String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        return transliterator().transliterate(text).trim();
    }

    /**
     * The upper-case first letter of c's pinyin, or c itself when it has none.
     */
    public char convertChar(Context context, char c) {
        String p = getPinyin(context, String.valueOf(c));
        if (p.length() > 0 && Character.isLetter(p.charAt(0))) {
            return Character.toUpperCase(p.charAt(0));
        }
        return c;
    }

    /**
     * Whether keyword appears in title, or in the pinyin (with or without spaces), or starts its
     * syllables' initials; case is ignored.
     */
    public static boolean matches(String keyword, String title, String pinyin) {
        if (keyword == null || keyword.length() == 0) {
            return false;
        }
        String k = keyword.toLowerCase(Locale.US);
        if (title != null && title.toLowerCase(Locale.US).contains(k)) {
            return true;
        }
        if (pinyin != null) {
            String p = pinyin.toLowerCase(Locale.US);
            if (p.contains(k) || p.replace(" ", "").contains(k.replace(" ", ""))) {
                return true;
            }
            StringBuilder initials = new StringBuilder();
            for (String syllable : p.split(" ")) {
                if (syllable.length() > 0) {
                    initials.append(syllable.charAt(0));
                }
            }
            return initials.toString().startsWith(k);
        }
        return false;
    }

    /**
     * Orders by the pinyin titles, then by the raw keys; nulls first.
     */
    public static int compare(String key1, String title1, String key2, String title2) {
        int r = compareText(title1, title2);
        return r != 0 ? r : compareText(key1, key2);
    }

    private static int compareText(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareToIgnoreCase(b);
    }
}
