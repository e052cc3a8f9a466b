/*
 * Mutable bookmark record: name, author, url, path, a cover drawable and two independent flags.
 * Every field starts null or false, and only the author can be read back; the rest have setters
 * alone.
 */
package com.netease.framework;

import android.graphics.drawable.Drawable;

public class BookmarkItem {
    private String name;
    private String author;
    private String url;
    private String path;

    private Drawable cover;

    private boolean selected;
    private boolean checked;

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCover(Drawable cover) {
        this.cover = cover;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
