package com.netease.pris.util;

/**
 * An image tag found in an article's html: the tag text (or, once parsed, the image url), where it
 * starts in the html, and how many characters its replacement added.
 */
public class ImageTag {

    public String url;

    public int position;

    public int length;

    public ImageTag(String url, int position) {
        this.url = url;
        this.position = position;
    }
}
