package com.netease.pris.book.model;

/**
 * What the shelf keeps of a book locally: when it was last updated.
 */
public class LocalBookInfo {
    public long updated;
}
