package com.netease.social.utils;

import android.content.Context;

import com.netease.util.NameConverter;

/**
 * Helpers for displaying and comparing contact names.
 */
public class PrivacyTextUtils {

    public static String getDisplayName(Context context, String fakeName) {
        return NameConverter.getInstance().convert(context, fakeName);
    }

    /**
     * Null or empty names give "*". Otherwise only the first character is converted and returned.
     */
    public static String getMaskedInitial(Context context, String originalName) {
        if (originalName == null || originalName.length() == 0) {
            return "*";
        }

        char maskedChar = NameConverter.getInstance().convertChar(context, originalName.charAt(0));
        return Character.toString(maskedChar);
    }

    public static boolean matchesKeyword(String contactName,
            String pinyinName, String mobile) {
        return NameConverter.matches(contactName, pinyinName, mobile);
    }

    /**
     * Both names are converted first, and compare receives each raw name alongside its converted
     * form.
     */
    public static int compareNames(Context context, String name1, String name2) {
        String displayName1 = NameConverter.getInstance().convert(context, name1);
        String displayName2 = NameConverter.getInstance().convert(context, name2);
        return NameConverter.compare(name1, displayName1, name2, displayName2);
    }
}
