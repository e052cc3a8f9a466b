package com.netease.pris.book.text.hyphenation;

/**
 * Hands out the hyphenation checkers of the reading language. Only English words are
 * hyphenated; for another language every checker refuses all breaks.
 */
public class BreakCheckerProvider {
    private static BreakCheckerProvider instance;

    private String language = "en";

    public static synchronized BreakCheckerProvider getInstance() {
        if (instance == null) {
            instance = new BreakCheckerProvider();
        }
        return instance;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /** The checker of a word; one for the empty word when the language is not English. */
    public BreakChecker createChecker(String word) {
        return new BreakChecker("en".equals(language) ? word : "");
    }

    public void release() {
        language = "en";
    }
}
