package com.netease.pris.book.core.util;

/**
 * A text to search for. A caseless pattern holds its chars in lower case and, in altChars, in
 * upper case, so a char matches when it equals either.
 */
public class SearchPattern {
    public final boolean caseless;
    public final char[] chars;
    public final char[] altChars;

    public SearchPattern(String pattern, boolean caseless) {
        this.caseless = caseless;
        if (caseless) {
            this.chars = pattern.toLowerCase().toCharArray();
            this.altChars = pattern.toUpperCase().toCharArray();
        } else {
            this.chars = pattern.toCharArray();
            this.altChars = null;
        }
    }

    public int getLength() {
        return chars.length;
    }
}
