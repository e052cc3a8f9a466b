package com.netease.pris.book.layout.css.style;

/**
 * The one style manager of the reader; the latest one built is the instance.
 */
public class StyleManager {

    private static StyleManager instance;

    public StyleManager() {
        instance = this;
    }

    public static StyleManager getInstance() {
        return instance;
    }
}
