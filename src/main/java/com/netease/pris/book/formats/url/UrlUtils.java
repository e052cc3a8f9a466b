/*
 * Path helpers for book files: the parent path by string trimming, and decoding of %XX escapes.
 */
package com.netease.pris.book.formats.url;

import com.netease.pris.book.natives.NEFile;

public class UrlUtils {
    /**
     * 获取NEFile的父目录字符串，直接字符串操作
     */
    public static String getParentPath(NEFile file) {
    	String shortname = file.getShortName();
    	String fullname = file.getPath();
    	// For "/book/OPS/ch1.html" with short name "ch1.html", this gives "/book/OPS/".
    	return fullname.substring(0, fullname.length() - shortname.length());
    }
    
    private static boolean isHexDigit(char a) {
        return ((a>='0') && (a<='9') || ((a>='a') && (a<='f') || ((a>='A') && (a<='F'))));
    }
    
    /**
     * 将字符串中 %XX 形式的转义字符解码
     */
    public static String urlDecode(String url) {
        if (url != null) {
            int i = 0;
            for (;;) {
                i = url.indexOf('%', i);
                // A % among the last two characters cannot start a full escape, so "a%2" stays as
                // it is.
                if ( (i == -1) || (i >= url.length()-2) )
                    break;
                if (isHexDigit(url.charAt(i+1)) && isHexDigit(url.charAt(i+2))) {
                    char d = 0;
                    try {
                        d = (char)Integer.decode("0x" + url.substring(i+1, i+3)).intValue();
                    } catch (NumberFormatException e) {
                    }
                    // Each escape becomes one char, so "%41" becomes "A". i++ then steps past it,
                    // so "%2541" yields "%41" with no second decoding.
                    url = url.substring(0, i) + d + url.substring(i+3);
                }
                i++;
            }
        }
        return url;
    }
    

}
