/*
 * Thin wrappers over TextMatcher for contact names. They turn a name into its pinyin form, give a
 * single masked first character, match a keyword against name, pinyin and mobile, and order two
 * names.
 */
package com.netease.social.utils;

import android.content.Context;

import com.netease.util.TextMatcher;

/**
 * Helpers for displaying and comparing contact names.
 */
public class PrivacyTextUtils {

    public static String getDisplayName(Context context, String fakeName) {
        return TextMatcher.getInstance().getPinyin(context, fakeName);
    }

    public static String getMaskedInitial(Context context, String originalName) {
        if (originalName == null || originalName.length() == 0) {
            // A null or empty name returns "*" without calling the converter.
            return "*";
        }

        char maskedChar = TextMatcher.getInstance().convertChar(context, originalName.charAt(0));
        return Character.toString(maskedChar);
    }

    public static boolean matchesKeyword(String contactName,
            String pinyinName, String mobile) {
        return TextMatcher.matches(contactName, pinyinName, mobile);
    }

    /**
     * Both names are converted first; the originals and the converted forms are then passed
     * together, so the ordering can use either form.
     */
    public static int compareNames(Context context, String name1, String name2) {
        String displayName1 = TextMatcher.getInstance().getPinyin(context, name1);
        String displayName2 = TextMatcher.getInstance().getPinyin(context, name2);
        return TextMatcher.compare(name1, displayName1, name2, displayName2);
    }
}
