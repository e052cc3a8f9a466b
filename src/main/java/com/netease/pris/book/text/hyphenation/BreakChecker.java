package com.netease.pris.book.text.hyphenation;

/**
 * Tells where a word may be hyphenated at a line end. A break at i splits the word before its
 * char i. Breaks keep at least two letters on each side and a vowel in each part, and fall
 * between syllables: before a consonant that follows a vowel and precedes one ("ba-con"), or
 * between two consonants ("win-ter"), but never inside ch, ck, gh, ph, qu, sh, th, wh or ng.
 */
public class BreakChecker {
    private static final String[] DIGRAPHS = { "ch", "ck", "gh", "ph", "qu", "sh", "th", "wh", "ng" };

    private final String word;

    BreakChecker(String word) {
        this.word = word == null ? "" : word.toLowerCase();
    }

    public boolean canBreakAt(int i) {
        int n = word.length();
        if (i < 2 || i > n - 2) {
            return false;
        }
        for (int k = 0; k < n; k++) {
            if (!Character.isLetter(word.charAt(k))) {
                return false;
            }
        }
        if (!hasVowel(0, i) || !hasVowel(i, n)) {
            return false;
        }
        String pair = word.substring(i - 1, i + 1);
        for (String digraph : DIGRAPHS) {
            if (digraph.equals(pair)) {
                return false;
            }
        }
        char before = word.charAt(i - 1);
        char at = word.charAt(i);
        char after = word.charAt(i + 1);
        if (isVowel(before) && !isVowel(at) && isVowel(after)) {
            return true;
        }
        return !isVowel(before) && !isVowel(at);
    }

    private boolean hasVowel(int from, int to) {
        for (int k = from; k < to; k++) {
            if (isVowel(word.charAt(k))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isVowel(char c) {
        return "aeiouy".indexOf(c) >= 0;
    }
}
