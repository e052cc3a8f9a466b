/*
 * Represents one item element describing a book file. createChild records the pris:id, url, fname,
 * ftype, money and size children in fields as they arrive, and the getters return their text or
 * null when a tag was absent.
 */
package com.netease.pris.atom;

import com.netease.xml.AtomElement;

public class BookFileItem extends AtomElement {

    AtomElement id;
    AtomElement url;
    AtomElement fileName;
    AtomElement fileType;
    AtomElement money;
    AtomElement size;

    public BookFileItem() {
        super("item");
    }

    @Override
    public AtomElement createChild(String tag, String text) {
        AtomElement ret = new AtomElement(tag, text);
        // A repeated tag replaces the stored reference, so the last occurrence wins, while every
        // tag is still appended as a child.
        if (tag != null) {
            if (tag.equals("pris:id")) {
                id = ret;
            } else if (tag.equals("url")) {
                url = ret;
            } else if (tag.equals("fname")) {
                fileName = ret;
            } else if (tag.equals("ftype")) {
                fileType = ret;
            } else if (tag.equals("money")) {
                money = ret;
            } else if (tag.equals("size")) {
                size = ret;
            }
        }
        if (text != null) {
            ret.setText(text);
        }
        return addChild(ret);
    }

    public String getId() {
        return id != null ? id.getText() : null;
    }

    public String getUrl() {
        return url != null ? url.getText() : null;
    }

    public String getFileType() {
        return fileType != null ? fileType.getText() : null;
    }

    public String getMoney() {
        return money != null ? money.getText() : null;
    }
    
}
