/*
 * Finds the first occurrence of a pattern inside a window of a char array. It tries each start
 * position in turn and compares the rest of the pattern char by char. A caseless pattern accepts,
 * at each index, either the char from chars or the one from altChars. Results are offsets from the
 * window start, or -1 when nothing fits.
 */
package com.netease.pris.book.core.util;

public abstract class CharSearch {
    
    public static int indexOf(char[] array, int start, int length, SearchPattern pattern) {
        return indexOf(array, start, length, pattern, 0);
    }
    
    public static int indexOf(char[] array, int start, int length, SearchPattern pattern, int fromIndex) {
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        final char[] chars = pattern.chars;
        final int patternLength = chars.length;
        // Last absolute index where the whole pattern still fits, so no comparison reads past the
        // window; for start 1, length 4 and a two-char pattern it is 3.
        final int maxIndex = start + length - patternLength;
        
        if (pattern.caseless) {
            final char[] altChars = pattern.altChars;
            final char char0 = chars[0];
            final char altChar0 = altChars[0];
            for (int i = start + fromIndex; i <= maxIndex; ++i) {
                if (array[i] == char0 || array[i] == altChar0) {
                    int j = 1;
                    int k = i + 1;
                    for (; j < patternLength; ++j, ++k) {
                        char ch = array[k];
                        if (chars[j] != ch && altChars[j] != ch) {
                            break;
                        }
                    }
                    if (j >= patternLength) {
                        // Converts back to a window-relative offset: finding "bc" in the window
                        // "xabc" that begins at index 1 matches at i = 3 and returns 2.
                        return i - start;
                    }
                }
            }            
        } else {
            char char0 = chars[0];
            for (int i = start + fromIndex; i <= maxIndex; ++i) {
                if (array[i] == char0) {
                    int j = 1;
                    int k = i + 1;
                    for (; j < patternLength; ++j, ++k) {
                        if (chars[j] != array[k]) {
                            break;
                        }
                    }
                    if (j >= patternLength) {
                        return i - start;
                    }
                }
            }
        }

        return -1;
    }
}
